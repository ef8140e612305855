/*
 * Covers app start, the home and video feeds and the feed cache under Robolectric, against the Api
 * helper's canned answers and recorded requests. Tests start MainActivity, wait through Api.await
 * until a feed page holds rows, and then read the row view types, the row texts and the fields of
 * the last contentList request. The pages are HomeRecommendFragment instances found by fragment
 * tag inside the home and video tabs; index 1 is the recommend page and index 0 the attention
 * page. Helpers scroll rows into view and idle the main looper before reading, so that posted
 * layout and binding work has run. setUp resets Api so that no answer or record carries over
 * between tests.
 */
package com.eltarex.youle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eltarex.youle.activity.PhoneLoginActivity;
import com.eltarex.youle.base.BaseApplication;
import com.eltarex.youle.bean.DataListEntity;
import com.eltarex.youle.fragment.home.HomeRecommendFragment;
import com.eltarex.youle.util.JsonUtil;
import com.eltarex.youle.util.UserUtil;
import com.google.gson.JsonObject;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/** Jobs 1 (start) and 2 (feeds), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Before
    public void setUp() {
        Api.reset();
    }

    /**
     * Runs every task queued on the main looper, such as layout after a scroll or a click handler.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The feed page of the shown pager (home or video) at index. */
    static HomeRecommendFragment page(MainActivity activity, String tab, int index) {
        // Tabs are found by the tags "home", "video" and "mine"; a page inside a tab's ViewPager
        // is found by the tag FragmentPagerAdapter gives it, built from the pager id and the
        // position.
        Fragment parent = activity.getSupportFragmentManager().findFragmentByTag(tab);
        return (HomeRecommendFragment) parent.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
    }

    static RecyclerView list(Fragment page) {
        return (RecyclerView) page.getView().findViewById(R.id.rv_list);
    }

    /** Scrolls the row at position into view and gives its view. */
    static View row(RecyclerView rv, int position) {
        // The scroll only queues layout, so idle() must run before the holder exists; a row that
        // is still not bound yields null.
        rv.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The view types of the rows, footer left out. */
    static List<Integer> types(RecyclerView rv) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            int type = rv.getAdapter().getItemViewType(i);
            // View types of 100 and up are not content rows, so a list of ten rows and a footer
            // gives ten types.
            if (type < 100) {
                types.add(type);
            }
        }
        return types;
    }

    static MainActivity startHome() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // More than one item means the recommend page holds more than its footer alone.
        Api.await(() -> page(activity, "home", 1) != null && list(page(activity, "home", 1)).getAdapter().getItemCount() > 1);
        Api.settle();
        return activity;
    }

    static JsonObject last(String endpoint) {
        List<JsonObject> sent = Api.sent(endpoint);
        return sent.get(sent.size() - 1);
    }

    static String last(String endpoint, String key) {
        return last(endpoint).get(key).getAsString();
    }

    /**
     * The first start activates the app, stores the ad frequency from ADFreq, and loads the
     * recommend page; the tab buttons then swap the shown tab fragment.
     */
    @Test
    public void startActivatesThenTabsShowHideAndRefresh() throws Exception {
        Api.answer("ADFreq", "{\"status\":1,\"msg\":\"\",\"data\":{\"frequency\":5}}");
        final MainActivity activity = startHome();
        Api.await(() -> UserUtil.getInt("spInfo", "ad_frequency", 0) == 5);
        String imei = UserUtil.getString("spInfo", "imei");
        // The imei kept in spInfo is the one sent to activateApp and is sent again as the uuid of
        // each contentList request.
        assertEquals(imei, Api.sent("activateApp").get(0).get("imei").getAsString());
        assertEquals("10007", UserUtil.getUserId());
        assertEquals(imei, last("contentList", "uuid"));
        // With no cache the first request has an empty dataTime, so it asks for the newest rows.
        assertEquals("", Api.sent("contentList").get(0).get("dataTime").getAsString());

        activity.findViewById(R.id.tab_video).performClick();
        Api.await(() -> page(activity, "video", 1) != null && list(page(activity, "video", 1)).getAdapter().getItemCount() > 1);
        Api.settle();
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("home");
        assertTrue(home.isHidden());
        assertTrue(activity.findViewById(R.id.tab_video).isSelected());
        assertFalse(activity.findViewById(R.id.tab_home).isSelected());
        RecyclerView videos = list(page(activity, "video", 1));
        // six videos, the ad after every fifth row (ad_frequency read by the new page)
        assertEquals(Arrays.asList(4, 4, 4, 4, 4, 7, 4), types(videos));
        assertEquals("下班路上", text(row(videos, 0), R.id.tv_piece));

        // Tapping the already selected video tab refreshes it: the request is sent with freshType
        // down and a dataTime cursor.
        int before = Api.sent("contentList").size();
        activity.findViewById(R.id.tab_video).performClick();
        Api.await(() -> Api.sent("contentList").size() > before);
        assertEquals("vedio recommend down 2026-12-12 21:05:00", last("contentList", "menu") + " " + last("contentList", "label")
                + " " + last("contentList", "freshType") + " " + last("contentList", "dataTime"));

        activity.findViewById(R.id.tab_mine).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("video").isHidden());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("mine").isHidden());
    }

    /** A cached row, as saveCache keeps it. */
    static String cachedRow(String id, String ptime) {
        return "{\"contenId\":\"" + id + "\",\"contentType\":\"funnyText\",\"funnyText\":\"cached " + id
                + "\",\"ptime\":\"" + ptime + "\",\"isGreat\":\"0\",\"unlike\":\"0\"}";
    }

    /**
     * A refresh puts the rows newer than the cached ones first and counts them in a banner; paging
     * down stops after a page shorter than ten.
     */
    @Test
    public void refreshPutsNewRowsFirstAndLoadMoreEndsAtShortPage() throws Exception {
        UserUtil.put("spInfo", "home_recommend", "[" + cachedRow("1018", "2026-12-09 20:00:00") + "]");
        final MainActivity activity = startHome();
        final RecyclerView rv = list(page(activity, "home", 1));
        // The cached row's ptime becomes the first request's dataTime, so only newer rows come
        // back.
        assertEquals("2026-12-09 20:00:00", Api.sent("contentList").get(0).get("dataTime").getAsString());
        TextView banner = (TextView) page(activity, "home", 1).getView().findViewById(R.id.tv_toast);
        assertEquals("3条新内容", banner.getText().toString());
        assertEquals("下班路上", text(row(rv, 0), R.id.tv_piece));
        // Three new rows come first, so the cached row sits at position 3.
        assertEquals("cached 1018", text(row(rv, 3), R.id.tv_piece));

        // scrolled to the end: the next page (older than the last row), the ad at its first row
        row(rv, rv.getAdapter().getItemCount() - 1);
        // 15 = the 4 rows shown + 10 rows of the next page + 1 ad, which goes at index 4, the new
        // page's first row.
        Api.await(() -> types(rv).size() == 15);
        // Load more sends freshType up with the last shown row's ptime as its cursor.
        assertEquals("up 2026-12-09 20:00:00", last("contentList", "freshType") + " " + last("contentList", "dataTime"));
        assertEquals(7, (int) types(rv).get(4));
        row(rv, rv.getAdapter().getItemCount() - 1);
        // 23 = 15 + 7 rows of a short page + 1 ad.
        Api.await(() -> types(rv).size() == 23);
        Api.settle();
        // seven rows left: a short page ends paging
        assertEquals("没有更多了", ((TextView) row(rv, rv.getAdapter().getItemCount() - 1)).getText().toString());
        int sent = Api.sent("contentList").size();
        row(rv, rv.getAdapter().getItemCount() - 1);
        Api.settle();
        // Once paging has ended, scrolling to the end sends no request.
        assertEquals(sent, Api.sent("contentList").size());
    }

    /**
     * A refused next page leaves a retry footer and is not retried until that footer is tapped; an
     * answer with no rows then ends paging.
     */
    @Test
    public void aRefusedNextPageMarksTheFooterFailedAndOneWithoutRowsEndsPaging() throws Exception {
        final MainActivity activity = startHome();
        final RecyclerView rv = list(page(activity, "home", 1));
        int sent = Api.sent("contentList").size();
        Api.answer("contentList", "{\"status\":0,\"msg\":\"请稍后再试\"}");
        row(rv, rv.getAdapter().getItemCount() - 1);
        Api.await(() -> Api.sent("contentList").size() > sent);
        Api.settle();
        TextView footer = (TextView) row(rv, rv.getAdapter().getItemCount() - 1);
        assertEquals("加载失败，点击重试", footer.getText().toString());
        // Exactly one request went out for the refusal.
        assertEquals(sent + 1, Api.sent("contentList").size());

        // Status 1 without a data list counts as a page with no rows.
        Api.answer("contentList", "{\"status\":1,\"msg\":\"\"}");
        footer.performClick();
        Api.await(() -> Api.sent("contentList").size() > sent + 1);
        Api.settle();
        assertEquals("没有更多了", ((TextView) row(rv, rv.getAdapter().getItemCount() - 1)).getText().toString());
    }

    /**
     * Each menu and tab keeps its own cache key, and a start with no network shows the cached rows
     * without sending any request.
     */
    @Test
    public void feedIsCachedPerMenuAndTabAndShownOffline() throws Exception {
        MainActivity online = startHome();
        Api.await(() -> UserUtil.getString("spInfo", "home_video").length() > 0);
        // Ten rows of the recommend page were cached, newest first.
        assertEquals(10, cache("home_recommend").size());
        assertEquals("1021", cache("home_recommend").get(0).getContenId());
        assertEquals("vedio", cache("home_video").get(5).getContentType());
        online.finish();

        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat itself as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        int sent = Api.sent("contentList").size();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        Api.settle();
        RecyclerView rv = list(page(offline, "home", 1));
        assertEquals("下班路上", text(row(rv, 0), R.id.tv_piece));
        assertEquals(10, types(rv).size());
        // a tab never loaded has nothing to show
        TextView tip = (TextView) row(list(page(offline, "home", 0)), 0).findViewById(R.id.tip_text);
        assertEquals("网络不给力，请检查网络设置", tip.getText().toString());
        // The offline start sent no contentList request at all.
        assertEquals(sent, Api.sent("contentList").size());
    }

    /** Taps the pager title with this text. */
    static void tapTitle(View root, String title) {
        // findViewsWithText matches the text in any view that shows it, so only pager titles are
        // clicked.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof SimplePagerTitleView) {
                view.performClick();
            }
        }
        idle();
    }

    /**
     * The attention page asks a guest to log in; after a login it loads for the account, shows a
     * prompt while nobody is followed, and refreshes from the start when its title is tapped
     * again.
     */
    @Test
    public void attentionTabAsksForLoginThenEmptyPromptLeadsToRecommend() throws Exception {
        final MainActivity activity = startHome();
        tapTitle(activity.getWindow().getDecorView(), "关注");
        final HomeRecommendFragment attention = page(activity, "home", 0);
        View prompt = row(list(attention), 0);
        assertEquals("立即登录", text(prompt, R.id.tv_action));
        prompt.findViewById(R.id.tv_action).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneLoginActivity.class.getName(), login.getComponent().getClassName());

        // back from a login: the tab loads for the account, which follows nobody yet
        UserUtil.put("spInfo", "islogin", true);
        int sent = Api.sent("contentList").size();
        // 101 is the request code the result is delivered under.
        shadowOf(activity).receiveResult(login, 101, null);
        Api.await(() -> Api.sent("contentList").size() > sent && "去看看推荐".equals(
                text(row(list(attention), 0), R.id.tv_action)));
        assertEquals("attention", last("contentList", "label"));

        // following someone, a refresh replaces the list from the start
        JsonObject follow = new JsonObject();
        follow.addProperty("action", "attention");
        follow.addProperty("userid", "10007");
        follow.addProperty("attentionId", "10001");
        // The follow is written into the server store directly, without going through the app.
        Api.store().call("personalBehaviour", follow, "");
        tapTitle(activity.getWindow().getDecorView(), "关注");
        // The first title tap loads the followed user's posts, seven rows.
        Api.await(() -> types(list(attention)).size() == 7);
        tapTitle(activity.getWindow().getDecorView(), "关注");
        // The second tap refreshes from the start: the request carries an empty dataTime.
        Api.await(() -> "".equals(last("contentList", "dataTime")) && Api.sent("contentList").size() > sent + 2);
        Api.settle();
        assertEquals(7, types(list(attention)).size());
        assertEquals("已刷新", ((TextView) attention.getView().findViewById(R.id.tv_toast)).getText().toString());

        follow.addProperty("action", "cancelAttention");
        Api.store().call("personalBehaviour", follow, "");
        tapTitle(activity.getWindow().getDecorView(), "关注");
        Api.await(() -> types(list(attention)).isEmpty());
        // The empty prompt's action switches the home pager to index 1, the recommend page.
        row(list(attention), 0).findViewById(R.id.tv_action).performClick();
        idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
    }

    /**
     * The close button is found by its content description, so the row has to be bound first.
     */
    static void closeAd(RecyclerView rv, int position) {
        ArrayList<View> found = new ArrayList<>();
        row(rv, position).findViewsWithText(found, "关闭广告", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        idle();
    }

    /**
     * With a frequency of 3, a refresh puts an ad after every third row from the top, a loaded
     * page puts one at its first row and then every third row, and closing an ad removes only that
     * row.
     */
    @Test
    public void adsGoEveryNthRowOnRefreshAndFromThePageStartOnLoadMoreAndClose() throws Exception {
        // The frequency is both stored and answered, so the pages read 3 whatever order the start
        // takes.
        UserUtil.put("spInfo", "ad_frequency", 3);
        Api.answer("ADFreq", "{\"status\":1,\"msg\":\"\",\"data\":{\"frequency\":3}}");
        MainActivity activity = startHome();
        final RecyclerView rv = list(page(activity, "home", 1));
        // every row type: video 4, text 6, GIF 5 (with its start label), picture 2, ad 7
        assertEquals(Arrays.asList(4, 4, 4, 7, 4, 6, 6, 7, 5, 6, 2, 7, 4), types(rv));
        assertEquals("GIF", text(row(rv, 8), R.id.start_gif));
        assertEquals(View.GONE, row(rv, 8).findViewById(R.id.iv_gif).getVisibility());
        ArrayList<View> ad = new ArrayList<>();
        row(rv, 3).findViewById(R.id.express_ad_container).findViewsWithText(ad, "AD", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, ad.size());

        row(rv, rv.getAdapter().getItemCount() - 1);
        // 26 = the 13 items before + 10 rows of the next page + 3 ads.
        Api.await(() -> types(rv).size() == 26);
        // the page's first row, then (the page start moving with each ad) 18 and 23
        assertEquals(Arrays.asList(7, 6, 2, 6, 5, 7, 6, 2, 6, 2, 7, 4, 6), types(rv).subList(13, 26));

        // Closing the ad at 7 pulls the ad at 11 up to 10, which is closed next.
        closeAd(rv, 7);
        closeAd(rv, 10);
        // Both ads are gone from the first page, and the page-start ad from 13 has moved up to 11.
        assertEquals(Arrays.asList(4, 4, 4, 7, 4, 6, 6, 5, 6, 2, 4, 7), types(rv).subList(0, 12));
    }

    static List<DataListEntity> cache(String key) {
        return JsonUtil.fromJsonList(UserUtil.getString("spInfo", key), DataListEntity.class);
    }

    /**
     * A long answer is cached up to its first 99 rows, with no ads among them; an empty refresh
     * changes the cached rows and shows that nothing is new.
     */
    @Test
    public void cacheKeepsTheFirst99RowsOfALongListWithoutAds() throws Exception {
        StringBuilder rows = new StringBuilder();
        // The 105 rows get ptimes that fall by one day every four rows, so they arrive newest
        // first.
        for (int i = 0; i < 105; i++) {
            rows.append(i == 0 ? "" : ",").append(cachedRow("r" + i, String.format("2026-11-%02d 10:00:00", 30 - i / 4)));
        }
        Api.answer("contentList", "{\"status\":1,\"msg\":\"\",\"data\":[" + rows + "]}");
        final MainActivity activity = startHome();
        assertEquals(99, cache("home_recommend").size());
        assertEquals("r98", cache("home_recommend").get(98).getContenId());
        // The list shows an ad at index 10, yet cache index 98 is still r98, so ads are not
        // cached.
        assertEquals(7, (int) types(list(page(activity, "home", 1))).get(10));

        // An empty data list answers the refresh below.
        Api.answer("contentList", "{\"status\":1,\"msg\":\"\",\"data\":[]}");
        activity.findViewById(R.id.tab_home).performClick();
        Api.await(() -> cache("home_recommend").size() == 98);
        assertEquals("暂无新内容", ((TextView) page(activity, "home", 1).getView().findViewById(R.id.tv_toast)).getText().toString());
        // The refresh uses the first cached row's ptime as its cursor.
        assertEquals("2026-11-30 10:00:00", last("contentList", "dataTime"));
        List<DataListEntity> saved = cache("home_recommend");
        // The cache then holds r0 to r97 in their original order.
        for (int i = 0; i < 98; i++) {
            assertEquals("r" + i, saved.get(i).getContenId());
        }
    }
}

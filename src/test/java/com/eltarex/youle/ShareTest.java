/*
 * Checks the share dialog that a feed row's share button opens: each item first sends a
 * "personalBehaviour" record ("transmit" or "collect") and only then shares, copies or collects.
 * Shares are read back from a "lastShare" field on each ShareSDK platform object by reflection,
 * and setUp clears it so null means "not shared in this test". startFeed builds MainActivity,
 * finds the home tab's visible page list and waits for rows and a user id. Rows are always laid
 * out before their views are looked up through BaseQuickAdapter.getViewByPosition.
 */
package com.eltarex.youle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eltarex.youle.activity.BindActivity;
import com.eltarex.youle.activity.DetailActivity;
import com.eltarex.youle.bean.DataListEntity;
import com.eltarex.youle.cache.DataCache;
import com.eltarex.youle.fragment.HomeFragment;
import com.eltarex.youle.util.UserUtil;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 14: a row's share button opens ShareManager's dialog; each item records with the server first.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The four platforms whose "lastShare" is cleared before each test and checked for stray
     * shares.
     */
    static final String[] PLATFORMS = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME};

    @Before
    public void setUp() {
        Api.reset();
        // Clears each platform's "lastShare" so a null read by shared() proves no share happened
        // in the current test.
        for (String name : PLATFORMS) {
            ReflectionHelpers.setField(ShareSDK.getPlatform(name), "lastShare", null);
        }
    }

    /** Starts the app (logged in as userId unless null) and returns the shown home feed once it has rows. */
    static RecyclerView startFeed(String userId) throws Exception {
        if (userId != null) {
            // Login is written to the "spInfo" preferences before MainActivity is built, so the
            // app starts as that user.
            UserUtil.put("spInfo", "islogin", true);
            UserUtil.put("spInfo", "userID", userId);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("home");
        RecyclerView rv = null;
        // Of the home tab's child pages, the one with a visible user hint supplies the list; this
        // requires one page to be visible, or feed stays null.
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) {
                rv = (RecyclerView) page.getView().findViewById(R.id.rv_list);
            }
        }
        final RecyclerView feed = rv;
        // Waits until more than 5 rows are loaded and a user id exists, so tests can use rows 0 to
        // 5 and expect the records to carry the userid.
        Api.await(() -> feed.getAdapter().getItemCount() > 5 && !UserUtil.getUserId().isEmpty());
        lay(feed);
        return feed;
    }

    static void lay(View view) {
        // Exact 1080x8000 measure and layout make the list create row views far enough down;
        // getViewByPosition finds only rows that are laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 8000);
    }

    static View rowView(RecyclerView rv, int row, int id) {
        return ((BaseQuickAdapter) rv.getAdapter()).getViewByPosition(rv, row, id);
    }

    /** The first row of a text piece (no player, picture or GIF view). */
    static int textRow(RecyclerView rv) {
        // Returns the first row where none of the player, picture or GIF views is found; the loop
        // has no upper bound of its own.
        for (int i = 0; ; i++) {
            if (rowView(rv, i, R.id.videoplayer) == null && rowView(rv, i, R.id.iv_picture) == null
                    && rowView(rv, i, R.id.iv_gif) == null) {
                return i;
            }
        }
    }

    /** Taps the row's share button; returns the dialog it opened. */
    static Dialog share(RecyclerView rv, int row) {
        // Lays out again before the tap so the row's share_layout view exists.
        lay(rv);
        rowView(rv, row, R.id.share_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Taps the dialog's item showing this text. */
    static void tap(Dialog dialog, String text) {
        // Idles the main looper first so the dialog's GridView has created its item views.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) dialog.findViewById(R.id.gv_share);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (text.equals(((TextView) grid.getChildAt(i).findViewById(R.id.tv_from)).getText().toString())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
        // Fails the test when no item shows the text, rather than tapping nothing.
        throw new AssertionError("no share item " + text);
    }

    static String shared(String platform, String field) {
        Object params = ReflectionHelpers.getField(ShareSDK.getPlatform(platform), "lastShare");
        // Reads the given field from the platform's last share parameters, or returns null when
        // nothing was shared.
        return params == null ? null : (String) ReflectionHelpers.getField(params, field);
    }

    static JsonObject lastSent(String endpoint) {
        List<JsonObject> sent = Api.sent(endpoint);
        return sent.get(sent.size() - 1);
    }

    static void awaitToast(String text) throws Exception {
        Api.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static boolean shows(View view, String text) {
        // Depth-first search for any TextView with exactly this text; unlike
        // ProfileTestBase.shown, it ignores visibility.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void assertRecorded(String action, DataListEntity item) {
        // Checks the newest "personalBehaviour" request against the item's content id and type and
        // the current user id.
        JsonObject sent = lastSent("personalBehaviour");
        assertEquals(action, sent.get("action").getAsString());
        assertEquals(item.getContenId(), sent.get("contentId").getAsString());
        assertEquals(item.getContentType(), sent.get("contentType").getAsString());
        assertEquals(UserUtil.getUserId(), sent.get("userid").getAsString());
    }

    @Test
    public void wechatOnAVideoRowRecordsTransmitThenSharesTheAnsweredUrl() throws Exception {
        RecyclerView rv = startFeed(null);
        Dialog dialog = share(rv, 0);
        DataListEntity item = DataCache.getInstance().getDataList().get(0);
        // Row 0 is a video, so the share carries the item's title and image url along with the
        // answered "/share/" url.
        assertEquals("vedio", item.getContentType());
        tap(dialog, "微信");
        Api.await(() -> shared(Wechat.NAME, "url") != null);
        assertRecorded("transmit", item);
        assertTrue(shared(Wechat.NAME, "url").endsWith("/share/" + item.getContenId()));
        assertEquals(item.getTitle(), shared(Wechat.NAME, "title"));
        assertEquals(item.getImg(), shared(Wechat.NAME, "imageUrl"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aWechatShareAfterBindingWechatSendsNoBindAgain() throws Exception {
        RecyclerView rv = startFeed("10001");
        // Taps the WeChat bind on BindActivity and waits for its single "youleBind" request; the
        // share afterwards must not raise that count to 2.
        Robolectric.buildActivity(BindActivity.class, new Intent().putExtra("phone", "13800000001")).setup().get()
                .findViewById(R.id.bind_wx).performClick();
        Api.await(() -> Api.sent("youleBind").size() == 1);
        tap(share(rv, 0), "微信");
        Api.await(() -> shared(Wechat.NAME, "url") != null);
        Api.settle();
        assertEquals("transmit", lastSent("personalBehaviour").get("action").getAsString());
        assertEquals(1, Api.sent("youleBind").size());
    }

    @Test
    public void momentsQqAndQzoneEachShareTheTextRowsUrlOnTheirPlatform() throws Exception {
        RecyclerView rv = startFeed(null);
        int row = textRow(rv);
        // Each case is dialog text, platform and url field: Moments uses "url", QQ and QZone use
        // "titleUrl".
        String[][] cases = {{"朋友圈", WechatMoments.NAME, "url"}, {"QQ", QQ.NAME, "titleUrl"}, {"QQ空间", QZone.NAME, "titleUrl"}};
        for (String[] c : cases) {
            tap(share(rv, row), c[0]);
            Api.await(() -> shared(c[1], c[2]) != null);
            DataListEntity item = DataCache.getInstance().getDataList().get(row);
            assertRecorded("transmit", item);
            assertTrue(shared(c[1], c[2]).endsWith("/share/" + item.getContenId()));
            assertEquals(item.getFunnyText(), shared(c[1], "title"));
            // A text row shares its funny text as the title and no image url.
            assertNull(shared(c[1], "imageUrl"));
            // Only the tapped platform may have a share; the others must still be null.
            for (String other : PLATFORMS) {
                assertTrue(other.equals(c[1]) || ReflectionHelpers.getField(ShareSDK.getPlatform(other), "lastShare") == null);
            }
            // Clears this platform's share so the next case's check of other platforms holds.
            ReflectionHelpers.setField(ShareSDK.getPlatform(c[1]), "lastShare", null);
        }
    }

    @Test
    public void copyLinkOnTheDetailPagePutsTheAnsweredUrlOnTheClipboard() throws Exception {
        RecyclerView rv = startFeed(null);
        // Opens the detail page of row 1 from its header; the more button there opens the same
        // share dialog.
        rowView(rv, 1, R.id.header_layout).performClick();
        Intent intent = shadowOf((MainActivity) rv.getContext()).getNextStartedActivity();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        DataListEntity item = DataCache.getInstance().getDataList().get(1);
        detail.findViewById(R.id.btn_more).performClick();
        tap(ShadowDialog.getLatestDialog(), "复制链接");
        awaitToast("复制成功");
        assertRecorded("transmit", item);
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the answered url, ending in "/share/" plus the content id.
        assertTrue(clipboard.getText().toString().endsWith("/share/" + item.getContenId()));
    }

    @Test
    public void collectIsRecordedAndTheItemShowsInTheMineTabsCollects() throws Exception {
        RecyclerView rv = startFeed("10004");
        int row = textRow(rv);
        tap(share(rv, row), "收藏");
        awaitToast("收藏成功");
        DataListEntity item = DataCache.getInstance().getDataList().get(row);
        assertRecorded("collect", item);
        assertEquals("10004", lastSent("personalBehaviour").get("userid").getAsString());
        MainActivity activity = (MainActivity) rv.getContext();
        // Switches to the mine tab and idles so its fragment exists; its first child page is where
        // the collects appear.
        activity.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View collects = activity.getSupportFragmentManager().findFragmentByTag("mine")
                .getChildFragmentManager().getFragments().get(0).getView();
        // Lays the page out again on each poll, since the collects list fills after the request
        // answers.
        Api.await(() -> {
            lay(collects);
            return shows(collects, item.getFunnyText());
        });
    }

    @Test
    public void collectOfflineShowsTheNetworkNoticeAndSendsNothing() throws Exception {
        RecyclerView rv = startFeed("10004");
        ConnectivityManager manager = (ConnectivityManager) rv.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no network; the count taken before the tap must
        // stay unchanged.
        shadowOf(manager).setActiveNetworkInfo(null);
        int before = Api.sent("personalBehaviour").size();
        tap(share(rv, 0), "收藏");
        Api.settle();
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(before, Api.sent("personalBehaviour").size());
    }

    @Test
    public void aRefusedTransmitShowsItsMsgAndSharesNothing() throws Exception {
        RecyclerView rv = startFeed(null);
        // Sets the next "personalBehaviour" reply to status 0 with a msg; the tap shows that msg
        // as a toast, and after settling no WeChat share exists.
        Api.answer("personalBehaviour", "{\"status\":0,\"msg\":\"分享太频繁了\"}");
        tap(share(rv, 0), "微信");
        awaitToast("分享太频繁了");
        assertEquals("transmit", lastSent("personalBehaviour").get("action").getAsString());
        Api.settle();
        assertNull(shared(Wechat.NAME, "url"));
    }
}

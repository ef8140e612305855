/*
 * Drives the fans and follows lists under Robolectric and checks what each list shows, which
 * requests it sends and how follow and unfollow taps change its rows. Each test logs a user in,
 * then opens FocusAndFansActivity either from a homepage's fans entry or from an intent carrying a
 * user id and a starting tab index. It then reads the shown texts and the fields of the last
 * recorded request. Some tests first seed the server through serverCall so that a list runs past
 * one page, and use Api.answer to replace the next answer of an endpoint with an error or a
 * refusal.
 */
package com.eltarex.youle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eltarex.youle.activity.FocusAndFansActivity;
import com.eltarex.youle.activity.PersonalHomepageActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the fans and follows lists (FocusAndFansActivity, AttentionAndFansFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class FansAndFollowsTest extends ProfileTestBase {

    /**
     * setup() takes the activity through create, start and resume; settle() follows so the list's
     * first request has been answered before any test reads rows.
     */
    static FocusAndFansActivity open(Intent intent) throws Exception {
        FocusAndFansActivity activity = Robolectric.buildActivity(FocusAndFansActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * The index picks the starting tab: the tests open 0 for the fans list and 1 for the follows
     * list (a request of type attention), and get back the activity's root view.
     */
    static View open(String userId, int index) throws Exception {
        return root(open(new Intent(RuntimeEnvironment.getApplication(), FocusAndFansActivity.class)
                .putExtra("userid", userId).putExtra("index", index)));
    }

    /** Eleven new users follow 10006, one more than a page. */
    private static void elevenFansOf10006() {
        // Eleven is one more than a page of ten, so the fans list of 10006 needs a second page.
        for (int i = 0; i < 11; i++) {
            // Each distinct imei activates a new user, and the data of the answer carries that
            // user's id for the follow below.
            Map<?, ?> fan = (Map<?, ?>) serverCall("activateApp", "{'imei':'fan-" + i + "'}").get("data");
            serverCall("personalBehaviour", "{'action':'attention','attentionId':'10006','userid':'" + fan.get("userid") + "'}");
        }
    }

    /**
     * The fans entry of 10002's homepage leads to the fans list; a follow tap is sent at once
     * without a dialog, and a row tap opens that user's homepage.
     */
    @Test
    public void fansEntryOfAHomepageListsTheFansAndFollowsOneAtOnce() throws Exception {
        login("10001");
        View home = HomepageTest.open("10002");
        home.findViewById(R.id.fans_layout).performClick();
        FocusAndFansActivity activity = open(next((PersonalHomepageActivity) home.findViewById(R.id.viewpager).getContext()));
        View fans = page(root(activity));
        assertEquals("fans|10002", last("personalInfo", "type", "queryUserId"));
        assertEquals("路人甲|糖糖|段子手小王", texts(fans, R.id.tv_name));
        assertEquals("关注|关注", texts(fans, R.id.tv_attention));

        // Index 1 is the second follow button, so the attention request names that row's user,
        // 10004, and only that row's label changes.
        tap(fans, R.id.tv_attention, 1);
        assertEquals("attention|10004", last("personalBehaviour", "action", "attentionId"));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("关注|已关注", texts(fans, R.id.tv_attention));

        // Row 0 belongs to 10006, which the started intent carries as authorId.
        tap(fans, R.id.item_view, 0);
        assertEquals("PersonalHomepageActivity|10006", started(activity, "authorId"));
    }

    /**
     * An unfollow tap in either list shows a confirm dialog, and the request is sent through it; a
     * refusal only shows its message.
     */
    @Test
    public void unfollowingFromEitherListAsksFirst() throws Exception {
        login("10001");
        View lists = open("10001", 1);
        assertEquals("attention", last("personalInfo", "type"));
        assertEquals("老李视频|爱笑的猫", texts(page(lists), R.id.tv_name));
        assertEquals("已关注|已关注", texts(page(lists), R.id.tv_attention));
        // The status-0 answer's msg becomes the toast, and the list is not reloaded, so
        // personalInfo was still sent only once.
        Api.answer("personalBehaviour", "{\"status\":0,\"msg\":\"请稍后再试\"}");
        tap(page(lists), R.id.tv_attention, 0);
        confirm();
        assertEquals("请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Api.sent("personalInfo").size());
        // The reset clears the recorded requests, so the counts below start from zero.
        Api.reset();

        tap(lists, "粉丝");
        assertEquals("路人甲|糖糖|阿斌看世界|爱笑的猫", texts(page(lists), R.id.tv_name));
        tap(page(lists), R.id.tv_attention, 3);
        assertEquals(1, Api.sent("personalBehaviour").size());
        assertEquals("确定不再关注TA吗？", confirm());
        assertEquals("cancelAttention|10002", last("personalBehaviour", "action", "attentionId"));
        // After the unfollow, every row of the fans list shows the plain follow label.
        assertEquals("关注|关注|关注|关注", texts(page(lists), R.id.tv_attention));

        // That the follows list shows its empty tip after this single unfollow means the user
        // dropped from the fans tab was gone from this list too.
        tap(lists, "关注");
        tap(page(lists), R.id.tv_attention, 0);
        assertEquals(2, Api.sent("personalBehaviour").size());
        assertEquals("确定不再关注TA吗？", confirm());
        assertEquals("cancelAttention|10005", last("personalBehaviour", "action", "attentionId"));
        assertEquals("看到自己喜欢的作者，要记得关注哦!", texts(page(lists), R.id.tip_text));
    }

    /**
     * The empty tip depends on whose list is shown: the viewer's own fans list gets one text,
     * another user's fans and follows lists get others.
     */
    @Test
    public void emptyListsTellWhoseListItIs() throws Exception {
        login(guestId);
        assertEquals("多转发、多评论、就能获得更多粉丝哦！", texts(page(open(guestId, 0)), R.id.tip_text));
        login("10001");
        View other = open(guestId, 0);
        assertEquals("该用户还没有粉丝哦！", texts(page(other), R.id.tip_text));
        tap(other, "关注");
        assertEquals("该用户没有关注任何内容!", texts(page(other), R.id.tip_text));
    }

    /**
     * The list asks for another page only after a full page of ten; a shorter page ends paging.
     */
    @Test
    public void aFullPageOfTenAsksForTheNextPageAShortOneDoesNot() throws Exception {
        elevenFansOf10006();
        // The fans list is read straight from the server so the tenth row's dataTime can be
        // compared with the cursor the app sends.
        List<?> fans = (List<?>) serverCall("personalInfo", "{'type':'fans','userid':'10001','queryUserId':'10006','dataTime':''}").get("data");
        login("10001");
        RecyclerView list = (RecyclerView) page(open("10006", 0)).findViewById(R.id.recyclerview);
        // Ten rows and one more item, the footer.
        assertEquals(10 + 1, list.getAdapter().getItemCount());
        scrollToEnd(list);
        // The second request pages from the last shown row: it carries the dataTime of row index
        // 9.
        assertEquals(((Map<?, ?>) fans.get(9)).get("dataTime"), last("personalInfo", "dataTime"));
        assertEquals(11, list.getAdapter().getItemCount());
        scrollToEnd(list);
        assertEquals(2, Api.sent("personalInfo").size());

        list = (RecyclerView) page(open("10001", 0)).findViewById(R.id.recyclerview);
        // 10001 has four fans, so the first page is short and scrolling sends nothing: the count
        // rises from 2 only by the request that opened this list.
        assertEquals(4, list.getAdapter().getItemCount());
        scrollToEnd(list);
        assertEquals(3, Api.sent("personalInfo").size());
    }

    /**
     * A 500 answer leaves the list empty without a crash, a page answer with no list adds nothing,
     * and a failed follow shows no success toast.
     */
    @Test
    public void errorAnswersOrNoListCrashNothingAndAnErrorIsNoFollow() throws Exception {
        elevenFansOf10006();
        login("10001");
        Api.answer("personalInfo", "500");
        assertEquals("", texts(page(open("10006", 0)), R.id.tv_name));

        Api.reset();
        View fans = page(open("10006", 0));
        // Status 1 with no data list answers the next-page request made by the scroll below.
        Api.answer("personalInfo", "{\"status\":1}");
        scrollToEnd((RecyclerView) fans.findViewById(R.id.recyclerview));
        Api.answer("personalBehaviour", "500");
        tap(fans, R.id.tv_attention, 0);
        assertEquals("attention", last("personalBehaviour", "action"));
        assertNotEquals("关注成功", ShadowToast.getTextOfLatestToast());
    }
}

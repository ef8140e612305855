/*
 * Drives a user's homepage under Robolectric: its header, its follow button and its posts,
 * collects and comments pages, each checked against server data and the requests it sends. Tests
 * open PersonalHomepageActivity with an authorId, either from the feed or from a built intent,
 * then read texts, tap rows and tab titles, and check the last recorded request. Some tests seed
 * the server with serverCall to push a page's list past ten rows, and use Api.answer to make the
 * next answer a refusal, a 500 or a reply without a list.
 */
package com.eltarex.youle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eltarex.youle.activity.PersonalHomepageActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 9: a user's homepage (PersonalHomepageActivity with its posts, collects and comments pages). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class HomepageTest extends ProfileTestBase {

    /**
     * The homepage shown is chosen by the authorId extra.
     */
    static View open(String authorId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalHomepageActivity.class);
        return start(intent.putExtra("authorId", authorId));
    }

    /**
     * settle() runs after setup() so the header and first page have their answers before any
     * check.
     */
    static View start(Intent intent) throws Exception {
        View root = root(Robolectric.buildActivity(PersonalHomepageActivity.class, intent).setup().get());
        settle();
        return root;
    }

    /**
     * The author name in the feed opens that author's homepage, whose header, counts and posts
     * match the server's user info.
     */
    @Test
    public void authorNameInTheFeedOpensTheHomepage() throws Exception {
        login("10001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        TextView name = (TextView) shown(root(main), R.id.tv_name).get(0);
        name.performClick();
        Intent intent = next(main);
        String author = intent.getStringExtra("authorId");
        View home = start(intent);

        // The server's own record is the reference for the header values checked below.
        Map<?, ?> user = (Map<?, ?>) serverCall("personalInfo", "{'type':'userInfo','userid':'" + author + "'}").get("user");
        assertEquals(name.getText().toString(), texts(home, R.id.tv_title));
        assertEquals(user.get("city"), texts(home, R.id.tv_location));
        assertEquals(user.get("fansCnt") + "|" + user.get("attentionCnt") + "|" + user.get("greatCnt"), counts(home));
        assertEquals(user.get("contentCnt") + "篇发帖", texts(page(home), R.id.tv_count));
        // Every post is shown, so the number of bottom bars equals contentCnt.
        assertEquals(user.get("contentCnt"), String.valueOf(shown(page(home), R.id.bottom_layout).size()));
        // Viewing someone else's homepage asks whether the viewer follows them.
        assertEquals("queryAttention|10001|" + author, last("personalBehaviour", "action", "userid", "attentionId"));
        // The posts page starts with an empty dataTime.
        assertEquals("contentList|10001|" + author + "|", last("personalInfo", "type", "userid", "authorId", "dataTime"));
    }

    /**
     * An unfollow tap waits for the confirm dialog; a follow tap is sent at once; a refused
     * unfollow leaves the button as it was.
     */
    @Test
    public void unfollowAsksFirstFollowIsSentAtOnceAndARefusalChangesNothing() throws Exception {
        login("10001");
        View home = open("10002");
        View button = home.findViewById(R.id.tv_attention);
        assertEquals("已关注", texts(home, R.id.tv_attention));
        button.performClick();
        // The tap alone sends no cancelAttention; confirm() accepts the dialog and gives back its
        // message.
        assertEquals(0, count("personalBehaviour", "action", "cancelAttention"));
        assertEquals("确定不再关注TA吗？", confirm());
        assertEquals("cancelAttention|10002", last("personalBehaviour", "action", "attentionId"));
        assertEquals("关注", texts(home, R.id.tv_attention));

        // Clearing the dialog record lets the next line show that the follow tap opened none.
        ShadowDialog.reset();
        tap(home, R.id.tv_attention, 0);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("attention", last("personalBehaviour", "action"));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已关注", texts(home, R.id.tv_attention));

        Api.answer("personalBehaviour", "{\"status\":0,\"msg\":\"操作太频繁\"}");
        button.performClick();
        confirm();
        assertEquals("操作太频繁", ShadowToast.getTextOfLatestToast());
        assertEquals("已关注", texts(home, R.id.tv_attention));

        // an error answer to the follow query leaves the button hidden
        Api.answer("personalBehaviour", "500");
        assertEquals(View.GONE, open("10002").findViewById(R.id.tv_attention).getVisibility());
    }

    /**
     * The viewer's own homepage hides the follow button and sends no follow query; each empty
     * page's tip depends on whether the page is the viewer's own.
     */
    @Test
    public void ownPageHasNoFollowRequestAndEmptyPagesTellWhoseTheyAre() throws Exception {
        login(guestId);
        View own = open(guestId);
        assertEquals(View.GONE, own.findViewById(R.id.tv_attention).getVisibility());
        assertEquals(0, Api.sent("personalBehaviour").size());
        assertEquals("内测期间\n该功能目前仅对部分受邀用户开放，敬请期待！", texts(page(own), R.id.tip_text));
        tap(own, "收藏");
        assertEquals("看到自己喜欢的帖子，要记得收藏哦！", texts(page(own), R.id.tip_text));
        tap(own, "评论");
        assertEquals("光看不发言，把妹没有钱", texts(page(own), R.id.tip_text));

        login("10001");
        View other = open(guestId);
        assertEquals("关注", texts(other, R.id.tv_attention));
        // The guest account's page hides the location and gender views.
        assertEquals(View.GONE, other.findViewById(R.id.tv_location).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.iv_gender).getVisibility());
        assertEquals("创作需要灵感，TA还在酝酿中", texts(page(other), R.id.tip_text));
        tap(other, "收藏");
        assertEquals("TA没有收藏任何帖子", texts(page(other), R.id.tip_text));
        tap(other, "评论");
        assertEquals("这家伙很懒，一个字都没有留下", texts(page(other), R.id.tip_text));
    }

    /**
     * Each tab shows its count, its rows open the matching activity, and tapping the shown tab's
     * title reloads it.
     */
    @Test
    public void tabsShowTheirCountsOpenTheirRowsAndReloadWhenTappedAgain() throws Exception {
        login("10001");
        View home = open("10002");
        Activity activity = (Activity) home.findViewById(R.id.viewpager).getContext();
        assertEquals("2篇发帖", texts(page(home), R.id.tv_count));
        tap(page(home), R.id.iv_picture, 0);
        // A picture tap opens SimpleSampleActivity with the picture's url.
        assertTrue(started(activity, "url").matches("SimpleSampleActivity\\|http.*/media/pic_1.png"));
        tap(page(home), R.id.bottom_layout, 0);
        assertEquals("SingleDetailActivity|1014", started(activity, "contentId"));
        int posts = count("personalInfo", "type", "contentList");
        // Tapping the already shown posts title sends one more contentList request.
        tap(home, "发帖");
        assertEquals(posts + 1, count("personalInfo", "type", "contentList"));

        tap(home, "收藏");
        assertEquals("4篇收藏", texts(page(home), R.id.tv_count));
        assertEquals("collectList|10002", last("personalInfo", "type", "authorId"));
        // The collects tab fetches its count separately, through personalCount.
        assertEquals("collectCount", last("personalCount", "type"));

        tap(home, "评论");
        assertEquals("5篇评论", texts(page(home), R.id.tv_count));
        assertEquals(5, shown(page(home), R.id.tv_comment).size());
        assertEquals("10002", last("commentList", "queryUserId"));
        tap(page(home), R.id.tv_content_title, 0);
        assertEquals("SingleDetailActivity|1016", started(activity, "contentId"));
        tap(page(home), R.id.iv_header, 0);
        assertEquals("PersonalHomepageActivity|10002", started(activity, "authorId"));
        tap(home, "评论");
        // The second tap reloads both the comment list and its count, so each endpoint was sent
        // twice.
        assertEquals(2, Api.sent("commentList").size());
        assertEquals(2, count("personalCount", "type", "commentCount"));
    }

    /** 10006's homepage, seen by 10001, once 10006 has 11 collects and 11 comments. */
    private static View elevenCollectsAndComments() throws Exception {
        // Ten collects and seven comments bring 10006 to eleven of each, as the tests that call
        // this check, one more than a page of ten.
        for (int id = 1001; id <= 1010; id++) {
            serverCall("personalBehaviour", "{'action':'collect','userid':'10006','contentId':'" + id + "'}");
        }
        for (int i = 0; i < 7; i++) {
            serverCall("commentCommit", "{'contentId':'1002','userid':'10006','comment':'第" + i + "条'}");
        }
        login("10001");
        return open("10006");
    }

    /**
     * Collects and comments ask for their next page with the time of the last shown row, and stop
     * after a short page.
     */
    @Test
    public void collectsAndCommentsPageByTheLastRowsTime() throws Exception {
        View home = elevenCollectsAndComments();
        tap(home, "收藏");
        assertEquals("11篇收藏", texts(page(home), R.id.tv_count));
        RecyclerView list = (RecyclerView) page(home).findViewById(R.id.rv_list);
        // A header, ten rows and a footer.
        assertEquals(1 + 10 + 1, list.getAdapter().getItemCount());
        scrollToEnd(list);
        assertEquals("2026-12-02 09:05:00", last("personalInfo", "dataTime"));
        assertEquals(1 + 11 + 1, list.getAdapter().getItemCount());
        scrollToEnd(list);
        // The second scroll sends no repeat of the same cursor.
        assertEquals(1, count("personalInfo", "dataTime", "2026-12-02 09:05:00"));

        tap(home, "评论");
        assertEquals("11篇评论", texts(page(home), R.id.tv_count));
        list = (RecyclerView) page(home).findViewById(R.id.rv_list);
        scrollToEnd(list);
        // The second commentList request pages from the last comment shown.
        assertEquals("2026-12-12 10:05:00", Api.sent("commentList").get(1).get("dataTime").getAsString());
        scrollToEnd(list);
        assertEquals(1 + 11 + 1, list.getAdapter().getItemCount());
    }

    /**
     * A next page without a list adds no rows, and a reload that answers an empty list leaves no
     * rows but the empty tip.
     */
    @Test
    public void pagesWithoutAListEndPagingAndAnEmptyReloadLeavesNoRows() throws Exception {
        View home = elevenCollectsAndComments();
        tap(home, "收藏");
        RecyclerView list = (RecyclerView) page(home).findViewById(R.id.rv_list);
        Api.answer("personalInfo", "{\"status\":1}");
        scrollToEnd(list);
        // The item count is unchanged after the answer without a list.
        assertEquals(1 + 10 + 1, list.getAdapter().getItemCount());
        Api.answer("personalInfo", "{\"status\":1,\"data\":[]}");
        tap(home, "收藏");
        assertEquals(0, shown(page(home), R.id.bottom_layout).size());
        assertEquals("TA没有收藏任何帖子", texts(page(home), R.id.tip_text));

        tap(home, "评论");
        list = (RecyclerView) page(home).findViewById(R.id.rv_list);
        Api.answer("commentList", "{\"status\":1}");
        scrollToEnd(list);
        // The comment list likewise keeps its ten rows, header and footer.
        assertEquals(1 + 10 + 1, list.getAdapter().getItemCount());
    }
}

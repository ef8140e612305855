/*
 * Tests commenting on content, replying under a comment, liking comments and replies, and paging a
 * comment's replies. The tests use the detail pages and the replies page that a comment row opens.
 * Views are driven with the DetailUi helpers, and the checks look both at the texts shown and at
 * the requests Api records per endpoint. Api is reset before every test. Tests that need many rows
 * bound at once run on a 3000dp-high screen. Some tests set the user id under spInfo first, so
 * that the page treats that user's stored likes as its own.
 */
package com.eltarex.youle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.eltarex.youle.DetailUi.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.eltarex.youle.util.UserUtil;
import com.google.gson.JsonObject;
import com.wx.goodview.GoodView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Jobs 6 and 7: commenting, replying, liking comments, and a comment's replies. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    @Before
    public void setUp() {
        Api.reset();
    }

    /**
     * Comment likes go to personalBehaviour like other actions do. Only requests that carry
     * contentType "comment" are counted, so likes of the content itself and follow requests are
     * left out.
     */
    private static long commentLikes() {
        return Api.sent("personalBehaviour").stream().filter(q -> q.has("contentType")
                && "comment".equals(q.get("contentType").getAsString())).count();
    }

    /** The shown like count of the row with this text, after the list is bound anew. */
    private static String likes(View list, String comment) throws Exception {
        ((RecyclerView) list).getAdapter().notifyDataSetChanged();
        // Settling after notifyDataSetChanged lets the rebind finish before the count is read. The
        // value checked therefore comes from a fresh bind, not from the first one.
        Api.settle();
        return text(row(list, R.id.tv_comment, comment), R.id.tv_good);
    }

    private static void like(View list, String comment) {
        // good_layout is the row's like area, so the tap goes through the row's own like handling.
        row(list, R.id.tv_comment, comment).findViewById(R.id.good_layout).performClick();
    }

    /** Taps the comment row with this text on the detail page and opens its replies. */
    private static Activity replies(Activity detail, String comment) throws Exception {
        row(page(detail), R.id.tv_comment, comment).performClick();
        Activity replies = next(detail);
        // The first row of the replies list is the comment itself, so more than one tv_comment row
        // means at least one reply has been bound.
        Api.await(() -> texts(replies.findViewById(R.id.recyclerview), R.id.tv_comment).size() > 1);
        return replies;
    }

    @Test
    public void commentOnTheContentOfAFeedRow() throws Exception {
        Activity detail = openFromFeed(0, false);
        // The test waits for the first commentList request and settles, so the empty comment list
        // is bound before the input is touched.
        Api.await(() -> Api.sent("commentList").size() == 1);
        Api.settle();
        View page = page(detail);
        EditText input = (EditText) page.findViewById(R.id.et_comment);
        View send = page.findViewById(R.id.tv_send);
        // Send is hidden until the input has focus, and it stays disabled while the input is
        // empty.
        assertFalse(send.isShown());
        input.requestFocus();
        assertTrue(send.isShown());
        assertFalse(send.isEnabled());
        input.setText("拍得真好");
        assertTrue(send.isEnabled());
        send.performClick();
        Api.await(() -> input.getText().length() == 0); // cleared when the answer comes
        ((RecyclerView) page.findViewById(R.id.rv_list)).scrollToPosition(1);
        // After scrolling to position 1, settling binds the row of the new comment so its text can
        // be found.
        Api.settle();
        assertTrue(texts(page, R.id.tv_comment).contains("拍得真好"));
        assertFalse(hasText(page, "暂无评论，快来抢沙发吧~"));
        // 1021 is the content id of the feed's first row. The commit also carries the current user
        // id.
        assertEquals("1021", last("commentCommit", "contentId"));
        assertEquals("拍得真好", last("commentCommit", "comment"));
        assertEquals(UserUtil.getUserId(), last("commentCommit", "userid"));
        // Moving focus off the input hides send again.
        page.requestFocus();
        assertFalse(send.isShown());
    }

    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void commentLikesAddTheOwnLikeOnceAndAreTakenOnce() throws Exception {
        // With user id 10001 stored, that user's stored like of the first comment counts as the
        // user's own.
        UserUtil.put("spInfo", "userID", "10001");
        // 10001 liked "点赞支持" (3 likes, sent as 2) and not "作者是个人才" (none)
        View list = page(DetailTest.single("1001")).findViewById(R.id.rv_list);
        assertEquals("3", likes(list, "点赞支持"));
        // Reading the count twice shows that rebinding does not add the own like again: it stays
        // 3, which is 2 sent plus 1 own.
        assertEquals("3", likes(list, "点赞支持"));
        assertEquals("0", likes(list, "作者是个人才"));
        like(list, "点赞支持");
        // A tap on an already liked comment is refused with a toast.
        assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());
        like(list, "作者是个人才");
        // The count rises to 1 at once, before any answer, and a GoodView popup is shown.
        assertEquals("1", text(row(list, R.id.tv_comment, "作者是个人才"), R.id.tv_good));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof GoodView);
        // This waits until one comment like has been sent, which is the like of the second row.
        Api.await(() -> commentLikes() == 1);
        assertEquals("5009", last("personalBehaviour", "contentId"));
        // After a rebind the count stays 1, so the optimistic +1 and the like now on the server
        // are not both counted.
        assertEquals("1", likes(list, "作者是个人才"));
    }

    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void replyLikesShowTheOwnLikeAndAReplyCountsOneMore() throws Exception {
        UserUtil.put("spInfo", "userID", "10002");
        Activity detail = DetailTest.single("1001");
        Activity replies = replies(detail, "哈哈哈哈笑死我了");
        View list = replies.findViewById(R.id.recyclerview);
        // 10002 liked the reply "谢谢捧场！" (sent as no likes besides its own)
        assertEquals("1", likes(list, "谢谢捧场！"));
        // The reply is already liked by 10002, so the tap is refused like a comment's.
        like(list, "谢谢捧场！");
        assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());
        like(list, "我也想说这个");
        Api.await(() -> commentLikes() == 1);
        // 5015 is the id of the reply just liked. Replies go through the same comment-like request
        // as comments.
        assertEquals("5015", last("personalBehaviour", "contentId"));
        assertEquals("1", likes(list, "我也想说这个"));

        // a reply: sent under the comment, the replies refreshed from the answer, the count one more
        assertEquals("全部评论(3)", text(replies, R.id.comment_count));
        EditText input = (EditText) replies.findViewById(R.id.et_comment);
        input.setText("同感");
        replies.findViewById(R.id.tv_send).performClick();
        Api.await(() -> texts(list, R.id.tv_comment).contains("同感"));
        // pcid carries 5001, the id of the comment the reply is sent under.
        assertEquals("5001", last("commentCommit", "pcid"));
        assertEquals("全部评论(4)", text(replies, R.id.comment_count));
        // The input is cleared once the reply has been accepted.
        assertEquals("", input.getText().toString());
        // Delivering a canceled result for the started request code acts as the return from the
        // replies page. The detail page then shows the new reply count of 4 on the comment's row.
        shadowOf(detail).receiveResult(started, Activity.RESULT_CANCELED, null);
        Api.settle();
        View row = row(page(detail), R.id.tv_comment, "哈哈哈哈笑死我了");
        assertEquals("查看4条回复", text(row, R.id.tv_comment_count));
    }

    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void commentRowOpensItsRepliesAndDraggingDownClosesIt() throws Exception {
        Activity detail = DetailTest.single("1010");
        // Counting greatList requests beforehand lets the last await tell a new request from ones
        // already recorded.
        int likers = Api.sent("greatList").size();
        Activity replies = replies(detail, "海好蓝啊");
        assertEquals("段子手小王", text(replies, R.id.tv_name));
        assertEquals("全部评论(1)", text(replies, R.id.comment_count));
        View reply = row(replies.findViewById(R.id.recyclerview), R.id.tv_comment, "下次一起去");
        assertEquals("爱笑的猫", text(reply, R.id.tv_name));
        reply.findViewById(R.id.lly_name).performClick();
        // Tapping a reply's name area starts a homepage with the reply author's id as authorId.
        assertEquals("10002", shadowOf(replies).getNextStartedActivity().getStringExtra("authorId"));

        // dragged down a third of its height, the page slides out and closes
        View swipe = ((ViewGroup) replies.findViewById(android.R.id.content)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Each step is a thirtieth of the height, so ten moves come to a third of it. With a
        // height of 3000 px, step is 100 and the finger ends at y = 1100.
        int step = swipe.getHeight() / 30;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        for (int i = 1; i <= 10; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 200, 100 + i * step, 0));
        }
        // The up event comes 50 ms after the last move, at the same y.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, 200, 100 + 10 * step, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(swipe.getWidth(), swipe.getHeight(), Bitmap.Config.ARGB_8888));
        // Each pass idles one 16 ms frame and draws the decor view, so work done while drawing,
        // such as computeScroll, can move the slide on. The loop stops once the page is finishing
        // or after 60 frames, about one second.
        for (int i = 0; i < 60 && !replies.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            replies.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(replies.isFinishing());

        // back on the detail page the likers are asked for again
        shadowOf(detail).receiveResult(started, Activity.RESULT_CANCELED, null);
        // On return the detail page sends one more greatList request.
        Api.await(() -> Api.sent("greatList").size() == likers + 1);
    }

    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void repliesComeInPagesOfTenByTheLastReplyTime() throws Exception {
        awaitStart();
        for (int i = 0; i < 10; i++) {
            // Ten replies go straight to the store under comment 5016, and the user ids cycle
            // through 10001 to 10006. For example, i = 7 gives "1000" + (1 + 1) = 10002.
            Api.store().call("commentCommit", json("contentId", "1010", "pcid", "5016",
                    "userid", "1000" + (1 + i % 6), "comment", "回复" + i), "");
        }
        Activity replies = replies(DetailTest.single("1010"), "海好蓝啊");
        View list = replies.findViewById(R.id.recyclerview);
        // The oldest reply comes after the ten new ones, so it can only arrive with the second
        // page.
        Api.await(() -> texts(list, R.id.tv_comment).contains("下次一起去"));
        List<JsonObject> asked = Api.sent("commentList");
        // The second-to-last commentList request is the first page of replies. It is asked by
        // comment id, with an empty dataTime.
        assertEquals("5016", asked.get(asked.size() - 2).get("commentId").getAsString());
        assertEquals("", asked.get(asked.size() - 2).get("dataTime").getAsString());
        List<String> rows = texts(list, R.id.tv_comment);
        assertEquals(12, rows.size()); // the comment and its 11 replies
        // Newest first: the last stored reply leads, and the reply that was there before comes
        // last.
        assertEquals("回复9", rows.get(1));
        assertEquals("回复0", rows.get(10));
        assertEquals("下次一起去", rows.get(11));
        // The second page is asked with a dataTime later than the fixed bound, which means it
        // comes from the replies just stored.
        assertTrue(last("commentList", "dataTime").compareTo("2026-12-12 09:30:00") > 0);
        Api.settle();
        // Eleven replies in pages of ten give 10 and then 1, and the short page ends the paging,
        // so settling sends nothing more.
        assertEquals(asked.size(), Api.sent("commentList").size());
    }

    @Test
    public void aFailedRepliesPageShowsTheFailedFooterAndATapAsksAgain() throws Exception {
        awaitStart();
        for (int i = 0; i < 10; i++) {
            Api.store().call("commentCommit", json("contentId", "1010", "pcid", "5016",
                    "userid", "1000" + (1 + i % 6), "comment", "回复" + i), "");
        }
        Activity detail = DetailTest.single("1010");
        RecyclerView comments = (RecyclerView) page(detail).findViewById(R.id.rv_list);
        // Scrolling the comment list to its end first makes its later rows, the target comment
        // among them, get bound.
        comments.scrollToPosition(comments.getAdapter().getItemCount() - 1);
        Api.settle();
        RecyclerView list = (RecyclerView) replies(detail, "海好蓝啊").findViewById(R.id.recyclerview);
        // From here on commentList is answered with 500, so the next page of replies fails.
        Api.answer("commentList", "500");
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // This waits for three commentList requests, the last of them sent under the failing
        // answer.
        Api.await(() -> Api.sent("commentList").size() == 3);
        Api.settle();
        // Scrolling again binds the footer that shows the failure.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Api.settle();
        assertTrue(hasText(list, "加载失败，点击重试"));
        // Resetting Api makes the retry get a normal answer.
        Api.reset();
        row(list, 0, "加载失败，点击重试").performClick();
        // The tap on the failed footer sends a fourth commentList request.
        Api.await(() -> Api.sent("commentList").size() == 4);
        Api.settle();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Api.settle();
        assertTrue(texts(list, R.id.tv_comment).contains("下次一起去"));
    }

    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void aReplyAnsweredWithoutRepliesKeepsTheShownOnes() throws Exception {
        Activity replies = replies(DetailTest.single("1001"), "哈哈哈哈笑死我了");
        View list = replies.findViewById(R.id.recyclerview);
        // The commit is answered with status 1 and nothing else. The count still rises to 4, and
        // the replies already shown stay.
        Api.answer("commentCommit", "{\"status\":1,\"msg\":\"\"}");
        ((EditText) replies.findViewById(R.id.et_comment)).setText("同感");
        replies.findViewById(R.id.tv_send).performClick();
        Api.await(() -> "全部评论(4)".equals(text(replies, R.id.comment_count)));
        assertTrue(texts(list, R.id.tv_comment).contains("谢谢捧场！"));
    }
}

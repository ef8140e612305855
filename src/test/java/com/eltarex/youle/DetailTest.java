/*
 * Tests content detail pages opened from the feed and as SingleDetailActivity. It covers following
 * an author from the header or the likers page, liking the content, comment paging, and the likers
 * list. Checks combine the texts and visibility of views with the requests Api records per
 * endpoint. single() and likers() are shared setups, and CommentTest also uses single(). Each
 * setup waits for the page's greatList request before returning. Error answers are set with
 * Api.answer before a page opens, and going offline is done by clearing the active network of the
 * shadow ConnectivityManager.
 */
package com.eltarex.youle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.eltarex.youle.DetailUi.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.eltarex.youle.activity.GreateActivity;
import com.eltarex.youle.activity.SingleDetailActivity;
import com.eltarex.youle.bean.DataListEntity;
import com.eltarex.youle.cache.DataCache;
import com.eltarex.youle.util.UserUtil;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Jobs 4, 5 and 8: the content detail pages, following their authors, and who liked them. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    private static final String EMPTY = "暂无评论，快来抢沙发吧~";

    @Before
    public void setUp() {
        Api.reset();
    }

    /** SingleDetailActivity as "my comments" and posts open it. */
    static Activity single(String contentId) throws Exception {
        // The app must have started before the detail activity is built.
        awaitStart();
        // The likers request count is taken before opening, so the await waits for this page's own
        // request.
        int likers = Api.sent("greatList").size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleDetailActivity.class).putExtra("contentId", contentId);
        // setup() takes the activity through create, start and resume.
        Activity detail = Robolectric.buildActivity(SingleDetailActivity.class, intent).setup().get();
        Api.await(() -> Api.sent("greatList").size() > likers);
        Api.settle();
        return detail;
    }

    private static Activity newestFeedRow() throws Exception {
        // video 1021 by 老李视频 (3 works, 4 fans), no comments, no likes
        Activity detail = openFromFeed(0, false);
        // Waiting for both the author info and the first likers request means the header and the
        // page have both loaded.
        Api.await(() -> "3作品4粉丝".equals(text(detail, R.id.tv_info)) && Api.sent("greatList").size() == 1);
        Api.settle();
        return detail;
    }

    @Test
    public void feedRowOpensItsDetailPages() throws Exception {
        Activity detail = newestFeedRow();
        assertEquals("老李视频", text(detail, R.id.tv_name));
        assertEquals("关注", text(detail, R.id.tv_attention));
        // The first personalBehaviour request is the follow-state query for the author, 10005,
        // made by the current user.
        JsonObject query = Api.sent("personalBehaviour").get(0);
        assertEquals("queryAttention", query.get("action").getAsString());
        assertEquals("10005", query.get("attentionId").getAsString());
        assertEquals(UserUtil.getUserId(), query.get("userid").getAsString());
        assertEquals("1021", last("commentList", "contentId"));
        View page = page(detail);
        assertEquals("下班路上", text(page, R.id.tv_piece));
        assertTrue(hasText(page, EMPTY));
        // The content has no likers, so the likers strip stays hidden.
        assertFalse(page.findViewById(R.id.great_layout).isShown());

        // like once: the count goes up at once and the server is told; bury is then refused
        page.findViewById(R.id.good_layout).performClick();
        // The count reads 1 at once, before the server is told.
        assertEquals("1", text(page, R.id.tv_good));
        Api.await(() -> Api.sent("personalBehaviour").size() == 2);
        assertEquals("great", last("personalBehaviour", "action"));
        assertEquals("1021", last("personalBehaviour", "contentId"));
        page.findViewById(R.id.bury_layout).performClick();
        Api.settle();
        assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());
        // Still two requests: the refused bury sent nothing.
        assertEquals(2, Api.sent("personalBehaviour").size());

        // the next page shows the next row's author: video 1020 by 阿斌看世界
        swipeTo(detail, 1);
        Api.await(() -> "阿斌看世界".equals(text(detail, R.id.tv_name)));
    }

    @Test
    public void followFromTheHeaderAtOnceAndUnfollowAfterConfirming() throws Exception {
        Activity detail = newestFeedRow();
        View follow = detail.findViewById(R.id.tv_attention);
        follow.performClick();
        // Following needs no confirmation. Unfollowing, below, needs the dialog.
        Api.await(() -> "已关注".equals(text(detail, R.id.tv_attention)));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("attention", last("personalBehaviour", "action"));
        assertEquals("10005", last("personalBehaviour", "attentionId"));

        follow.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定不再关注TA吗？", dialog.getContentView().getText().toString());
        Api.settle();
        assertEquals(2, Api.sent("personalBehaviour").size()); // nothing before confirming
        // Only the positive button sends cancelAttention.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Api.await(() -> "关注".equals(text(detail, R.id.tv_attention)));
        assertEquals("cancelAttention", last("personalBehaviour", "action"));
    }

    @Test
    public void followIsRefusedOnStatusZeroAndOfflineShowsNotFollowed() throws Exception {
        Activity detail = newestFeedRow();
        Api.answer("personalBehaviour", "{\"status\":0,\"msg\":\"关注太频繁\"}");
        detail.findViewById(R.id.tv_attention).performClick();
        // A status 0 answer shows its msg as a toast, and the button stays on 关注.
        Api.await(() -> "关注太频繁".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("关注", text(detail, R.id.tv_attention));
        // Resetting toasts makes the count below include only toasts shown while offline.
        ShadowToast.reset();

        // offline: a page bound on a swipe shows "not followed" silently; a tap tells of the network
        shadowOf((ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int sent = Api.sent("personalBehaviour").size();
        swipeTo(detail, 2);
        assertEquals("关注", text(detail, R.id.tv_attention));
        assertEquals(0, ShadowToast.shownToastCount());
        detail.findViewById(R.id.tv_attention).performClick();
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        // The offline tap sent no request.
        assertEquals(sent, Api.sent("personalBehaviour").size());
    }

    @Test
    public void singleDetailAddsTheOwnLikeToTheCountAndFollowsItsAuthor() throws Exception {
        // picture 1013 by 阿斌看世界 (5 works, 2 fans), liked by 10002 and the user: sent as 1 like
        awaitStart();
        // The user's own like of 1013 is written straight into the store before the page opens.
        Api.store().call("personalBehaviour", json("userid", UserUtil.getUserId(), "contentId", "1013", "action", "great"), "");
        Activity detail = single("1013");
        assertEquals("1013", last("content", "contentId"));
        View page = page(detail);
        // The server sends 1 like, and the own like makes it 2. The heart is shown selected.
        assertEquals("2", text(page, R.id.tv_good));
        assertEquals("2人赞过", text(page, R.id.tv_good_num));
        assertTrue(page.findViewById(R.id.good).isSelected());
        Api.await(() -> "5作品2粉丝".equals(text(detail, R.id.tv_info)));
        detail.findViewById(R.id.tv_attention).performClick();
        Api.await(() -> "已关注".equals(text(detail, R.id.tv_attention)));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // 10003 is the author of content 1013.
        assertEquals("10003", last("personalBehaviour", "attentionId"));
    }

    @Test
    public void adEntryGetsTheAdPageAndATitleOnlyHeader() throws Exception {
        Activity detail = openFromFeed(0, true);
        List<DataListEntity> list = DataCache.getInstance().getDataList();
        // The first ad row is found by index. The list must hold an ad, or get throws
        // IndexOutOfBoundsException once the index passes the end.
        int ad = 0;
        while (list.get(ad).getAdEntity() == null) {
            ad++;
        }
        swipeTo(detail, ad);
        assertEquals("广告", text(detail, R.id.tv_title));
        assertFalse(detail.findViewById(R.id.tv_name).isShown());
        assertFalse(detail.findViewById(R.id.tv_attention).isShown());
        // The ad entity reports it was shown once its page is displayed.
        assertTrue(list.get(ad).getAdEntity().isShown());
    }

    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void commentsComeInPagesOfTenByTheLastCommentTime() throws Exception {
        // content 1001 has 12 comments, newest first 10:11 ... 10:00
        Activity detail = single("1001");
        // The first page is asked with an empty dataTime.
        assertEquals("", Api.sent("commentList").get(0).get("dataTime").getAsString());
        Api.await(() -> Api.sent("commentList").size() == 2);
        Api.settle();
        // The first page holds the ten newest comments, 10:11 down to 10:02, so the second page is
        // asked from 10:02 and returns the last two.
        assertEquals("2026-12-12 10:02:00", last("commentList", "dataTime"));
        List<String> rows = texts(page(detail), R.id.tv_comment);
        assertEquals("15", rows.remove(0)); // the header's comment count, replies included
        assertEquals(12, rows.size());
        assertEquals("点赞支持", rows.get(0));
        assertEquals("哈哈哈哈笑死我了", rows.get(11));
        Api.settle(); // a short page ends the paging
        // Only two requests were sent: the two-row page ended the paging.
        assertEquals(2, Api.sent("commentList").size());
    }

    @Test
    public void aRebuiltPageShowsItsEmptyViewAndTheOwnLikeOnce() throws Exception {
        Activity detail = newestFeedRow();
        // The like is given before the page's view is dropped.
        page(detail).findViewById(R.id.good_layout).performClick();
        // two pages on, the first page's view is dropped; coming back builds it anew
        swipeTo(detail, 2);
        swipeTo(detail, 0);
        Api.settle();
        assertTrue(hasText(page(detail), EMPTY));
        // 1, not 2: the rebuilt page counts the own like once.
        assertEquals("1", text(page(detail), R.id.tv_good));
    }

    /** Pages on from the feed's first row to video 1018 (liked by five), likes it, opens its likers. */
    private static Activity likers() throws Exception {
        Activity detail = openFromFeed(0, false);
        swipeTo(detail, 3);
        View page = page(detail);
        Api.await(() -> page.findViewById(R.id.great_layout).isShown());
        // Before the user's like, the strip lists five likers and the text agrees.
        assertEquals(5, ((RecyclerView) page.findViewById(R.id.good_recyclervierw)).getAdapter().getItemCount());
        assertEquals("5人赞过", text(page, R.id.tv_good_num));
        page.findViewById(R.id.good_layout).performClick();
        // This waits for the like request, so the likers page will include the user.
        Api.await(() -> Api.sent("personalBehaviour").stream().anyMatch(q -> "great".equals(q.get("action").getAsString())));
        page.findViewById(R.id.great_layout).performClick();
        Activity likers = next(detail);
        // Six rows: the five earlier likers plus the user.
        Api.await(() -> texts(likers, R.id.tv_name).size() == 6);
        return likers;
    }

    @Test
    public void likersStripOpensTheLikersWithFollowButtons() throws Exception {
        Activity likers = likers();
        assertEquals("onLine", last("greatList", "type"));
        assertEquals("1018", last("greatList", "contentId"));
        assertEquals("赞过的人", text(likers, R.id.tv_title));
        // newest first, one's own row without a follow button
        assertEquals(Arrays.asList("游客" + UserUtil.getUserId(), "路人甲", "老李视频", "阿斌看世界", "爱笑的猫", "段子手小王"),
                texts(likers, R.id.tv_name));
        // Six rows but five follow buttons, because the user's own row shows none.
        assertEquals(Arrays.asList("关注", "关注", "关注", "关注", "关注"), texts(likers, R.id.tv_attention));
        assertFalse(row(likers.findViewById(R.id.good_recyclervierw), R.id.tv_name, "游客" + UserUtil.getUserId())
                .findViewById(R.id.tv_attention).isShown());
    }

    @Test
    public void likersAnsweredWithAnErrorLeaveTheListEmpty() throws Exception {
        awaitStart();
        Api.answer("greatList", "500");
        // The likers page is opened directly with an empty DataListEntity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GreateActivity.class).putExtra("entity", new DataListEntity());
        Activity likers = Robolectric.buildActivity(GreateActivity.class, intent).setup().get();
        Api.settle();
        // After the error only one request was sent, with no retry.
        assertEquals(1, Api.sent("greatList").size());
        assertTrue(texts(likers, R.id.tv_name).isEmpty());
    }

    @Test
    public void aDetailPageAnsweredWithErrorsShowsNoCommentsAndNoLikers() throws Exception {
        Api.answer("commentList", "500");
        Api.answer("greatList", "500");
        View page = page(single("1001"));
        // Both error answers leave the likers strip hidden and bind no comments.
        assertFalse(page.findViewById(R.id.great_layout).isShown());
        assertFalse(hasText(page, "点赞支持"));
    }

    @Test
    public void singleDetailsHeaderOpensNoHomepageBeforeItsContentArrives() throws Exception {
        awaitStart();
        // content 9999 is gone: its answer has status 0 and no data
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleDetailActivity.class).putExtra("contentId", "9999");
        Activity detail = Robolectric.buildActivity(SingleDetailActivity.class, intent).setup().get();
        Api.settle();
        detail.findViewById(R.id.info_layout).performClick();
        detail.findViewById(R.id.iv_header).performClick();
        // null means neither tap started an activity.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void followALikerAtOnceAndUnfollowAfterConfirming() throws Exception {
        View list = likers().findViewById(R.id.good_recyclervierw);
        // The Callable finds the row again on each call, because a rebind after an answer may put
        // the row in a different view.
        Callable<View> button = () -> row(list, R.id.tv_name, "老李视频").findViewById(R.id.tv_attention);
        button.call().performClick();
        Api.await(() -> "已关注".equals(((TextView) button.call()).getText().toString()));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("attention", last("personalBehaviour", "action"));
        assertEquals("10005", last("personalBehaviour", "attentionId"));
        button.call().performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Api.await(() -> "关注".equals(((TextView) button.call()).getText().toString()));
        // Confirming the dialog on the likers page sends the same cancelAttention action as the
        // header does.
        assertEquals("cancelAttention", last("personalBehaviour", "action"));
    }
}

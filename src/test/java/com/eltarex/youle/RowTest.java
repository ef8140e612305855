/*
 * Exercises single feed rows on the home page: video player sizing and the "play" record, the
 * detail page's tiny and full-screen player, like and bury with their server records and counters,
 * and opening pictures and GIFs full screen. Rows and pages are reached through helpers imported
 * statically from FeedTest, and the sent requests are read back through Api.sent and
 * FeedTest.last. Api is reset before each test. After each test every JZVideoPlayer is released,
 * since JZVideoPlayerManager keeps the current player statically and later tests check it.
 */
package com.eltarex.youle;

import static com.eltarex.youle.FeedTest.idle;
import static com.eltarex.youle.FeedTest.last;
import static com.eltarex.youle.FeedTest.list;
import static com.eltarex.youle.FeedTest.page;
import static com.eltarex.youle.FeedTest.row;
import static com.eltarex.youle.FeedTest.startHome;
import static com.eltarex.youle.FeedTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltarex.youle.activity.DetailActivity;
import com.eltarex.youle.activity.SimpleSampleActivity;
import com.eltarex.youle.util.UserUtil;
import com.eltarex.youle.video.CustomVideoPlayer;
import com.google.gson.JsonObject;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 (like or bury a row), 16 (full-screen picture) and 17 (video). */
@RunWith(RobolectricTestRunner.class)
public class RowTest {

    @Before
    public void setUp() {
        Api.reset();
    }

    @After
    public void tearDown() {
        // Releases the player that JZVideoPlayerManager holds statically, so a player from this
        // test is not still current in the next one.
        JZVideoPlayer.releaseAllVideos();
    }

    /** Taps the player's start, going on past the mobile-network notice. */
    static void play(CustomVideoPlayer player) {
        // Idles the main looper after the start tap so any dialog opened by the click is already
        // showing when it is checked.
        player.findViewById(cn.jzvd.R.id.start).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing AlertDialog here is the mobile-network notice; pressing its positive button
        // lets playback go on, and the looper is idled again so the play starts.
        if (dialog != null && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    @Test
    public void videoRowIsSizedFromTheRowAndReportsPlay() throws Exception {
        MainActivity activity = startHome();
        // Row 0 of home page 1 is a video row; its player is sized from the row's own dimensions.
        CustomVideoPlayer player = (CustomVideoPlayer) row(list(page(activity, "home", 1)), 0).findViewById(R.id.videoplayer);
        // 160x96 on a 320 px wide screen
        assertEquals(320, player.getWidth());
        // Worked example: a 160x96 video scaled to the 320 px width gives a factor of 2, so the
        // height is 96 × 2 = 192.
        assertEquals(192, player.getHeight());
        play(player);
        // Starting playback records a behaviour; the expected fields are action "play", contentId
        // "1021" and contentType "vedio", spelled as the server field holds it.
        Api.await(() -> Api.sent("personalBehaviour").size() == 1);
        assertEquals("play 1021 vedio", last("personalBehaviour", "action") + " " + last("personalBehaviour", "contentId")
                + " " + last("personalBehaviour", "contentType"));
    }

    static void scroll(RecyclerView list, int dy) {
        // Scrolls 40 steps of dy, so 20 moves 800 px down and -20 moves 800 px back, then idles so
        // the player's scroll handling runs.
        for (int i = 0; i < 40; i++) {
            list.scrollBy(0, dy);
        }
        idle();
    }

    @Test
    public void detailHeaderFloatsWhenScrolledAwayAndBackPressLeavesFullScreenFirst() throws Exception {
        MainActivity activity = startHome();
        // Posts 12 comments on content 1021 straight into Api's store before the detail page
        // opens, so its list can fill past 10 items and scroll the header player off screen.
        for (int i = 0; i < 12; i++) {
            JsonObject comment = new JsonObject();
            comment.addProperty("contentId", "1021");
            comment.addProperty("userid", "10001");
            comment.addProperty("comment", "评论" + i);
            Api.store().call("commentCommit", comment, "");
        }
        row(list(page(activity, "home", 1)), 0).findViewById(R.id.header_layout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        final RecyclerView comments = (RecyclerView) detail.findViewById(R.id.viewpager).findViewById(R.id.rv_list);
        Api.await(() -> comments.getAdapter().getItemCount() > 10);
        // The first player found in the comments list is the header's, which again measures 192 px
        // high.
        CustomVideoPlayer player = (CustomVideoPlayer) comments.findViewById(R.id.videoplayer);
        assertEquals(192, player.getHeight());
        play(player);
        Api.await(() -> "play".equals(last("personalBehaviour", "action")));

        View content = detail.findViewById(android.R.id.content);
        scroll(comments, 20);
        // Scrolling the header away puts a tiny player under the content view, sized 160x96 as the
        // assertions check.
        View small = content.findViewById(cn.jzvd.R.id.jz_tiny_id);
        assertNotNull(small);
        assertEquals(160, small.getLayoutParams().width);
        assertEquals(96, small.getLayoutParams().height);
        scroll(comments, -20);
        // Scrolling back removes the tiny player and makes the header's player the current one in
        // JZVideoPlayerManager again.
        assertNull(content.findViewById(cn.jzvd.R.id.jz_tiny_id));
        assertEquals(player, JZVideoPlayerManager.getCurrentJzvd());

        player.findViewById(cn.jzvd.R.id.fullscreen).performClick();
        idle();
        assertNotNull(content.findViewById(cn.jzvd.R.id.jz_fullscreen_id));
        // The first back press only leaves full screen and keeps the activity open; the second one
        // finishes it with result code 1002.
        detail.onBackPressed();
        idle();
        assertNull(content.findViewById(cn.jzvd.R.id.jz_fullscreen_id));
        assertFalse(detail.isFinishing());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        assertEquals(1002, shadowOf(detail).getResultCode());
    }

    static String floated() {
        // Reads the latest PopupWindow the application shadow recorded and returns the text of its
        // content's first child, or null when no popup is showing; the tests use it to see the
        // "+1" shown on a tap.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            return null;
        }
        return ((TextView) ((ViewGroup) popup.getContentView()).getChildAt(0)).getText().toString();
    }

    @Test
    public void likeOrBuryOnceTheOtherRefusedServerToldCountUp() throws Exception {
        // this start's store has made its guest account
        Api.await(() -> !UserUtil.getUserId().isEmpty());
        // Records a like on 1009 under userid 10007 before the app starts; 10007 is also the
        // userid the viewer's own like must carry, so 1009 later shows as liked by the viewer.
        JsonObject liked = new JsonObject();
        liked.addProperty("action", "great");
        liked.addProperty("userid", "10007");
        liked.addProperty("contentId", "1009");
        Api.store().call("personalBehaviour", liked, "");
        MainActivity activity = startHome();
        RecyclerView rv = list(page(activity, "home", 1));

        // 1008: three likes, none buried; a like
        View row = row(rv, 5);
        assertEquals("3", text(row, R.id.tv_good));
        // The count goes from 3 to 4 and the icon is selected right after the tap, before the
        // request is even awaited.
        row.findViewById(R.id.good_layout).performClick();
        assertEquals("+1", floated());
        assertEquals("4", text(row, R.id.tv_good));
        assertTrue(row.findViewById(R.id.good).isSelected());
        Api.await(() -> Api.sent("personalBehaviour").size() == 1);
        assertEquals("great 1008 10007", last("personalBehaviour", "action") + " " + last("personalBehaviour", "contentId")
                + " " + last("personalBehaviour", "userid"));
        // A bury after a like is refused locally with a toast, and the bury count stays at 0.
        row.findViewById(R.id.bury_layout).performClick();
        assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(row, R.id.tv_bury));

        // 1021: a bury, then the like refused
        row = row(rv, 0);
        // Idles the looper before tapping row 0, so the earlier taps' work has run first.
        idle();
        row.findViewById(R.id.bury_layout).performClick();
        assertEquals("+1", floated());
        assertEquals("1", text(row, R.id.tv_bury));
        row.findViewById(R.id.good_layout).performClick();
        assertEquals("您已经踩过了", ShadowToast.getTextOfLatestToast());
        Api.await(() -> Api.sent("personalBehaviour").size() == 2);
        // The bury on 1021 is sent with action "unlike". The like tapped after it sends nothing:
        // after settling, only the two requests remain.
        assertEquals("unlike", last("personalBehaviour", "action"));
        Api.settle();
        assertEquals(2, Api.sent("personalBehaviour").size());

        // 1009, liked before (the server counts the others): shown with the viewer's like
        rv.getAdapter().notifyDataSetChanged();
        assertEquals("5", text(row(rv, 4), R.id.tv_good));
        assertTrue(row(rv, 4).findViewById(R.id.good).isSelected());
        assertEquals("4", text(row(rv, 5), R.id.tv_good));
        assertEquals("1", text(row(rv, 0), R.id.tv_bury));
    }

    @Test
    public void pictureOrGifTapOpensItFullScreen() throws Exception {
        MainActivity activity = startHome();
        RecyclerView rv = list(page(activity, "home", 1));
        // Row 8 holds a picture; the tap starts SimpleSampleActivity with its url, and a tap on
        // the full-screen image finishes that activity.
        row(rv, 8).findViewById(R.id.iv_picture).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimpleSampleActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("url").endsWith("/media/pic_4.png"));
        SimpleSampleActivity picture = Robolectric.buildActivity(SimpleSampleActivity.class, intent).setup().get();
        picture.findViewById(R.id.iv_image).performClick();
        assertTrue(picture.isFinishing());

        final View gif = row(rv, 6);
        // Row 6 holds a GIF: the start tap shows iv_gif, and tapping iv_gif opens the GIF's own
        // url full screen.
        gif.findViewById(R.id.start_gif).performClick();
        idle();
        assertEquals(View.VISIBLE, gif.findViewById(R.id.iv_gif).getVisibility());
        gif.findViewById(R.id.iv_gif).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.getStringExtra("url").endsWith("/media/anim_2.gif"));
        // Polls until the start button becomes GONE, since it is hidden after the tap rather than
        // at once.
        Api.await(() -> gif.findViewById(R.id.start_gif).getVisibility() == View.GONE);
    }
}

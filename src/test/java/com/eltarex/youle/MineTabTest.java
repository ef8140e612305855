/*
 * Tests the mine tab inside MainActivity, which shows a header, counts and the user's collect and
 * comment lists when logged in, and a login prompt with zero counts when logged out. Each test
 * builds MainActivity, taps the mine tab and reads the view of the fragment tagged "mine". It then
 * checks that view together with the personalInfo and commentList requests the Api helper
 * recorded. Pausing and resuming the controller is how a test makes the tab reload after a login.
 */
package com.eltarex.youle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.eltarex.youle.activity.PhoneLoginActivity;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Job 11: the mine tab (MineFragment with its collects and comments pages). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MineTabTest extends ProfileTestBase {

    /**
     * Kept so that a test can pause, resume or destroy MainActivity after the tab is shown.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Builds MainActivity, lets startup finish, switches to the mine tab, and returns the
     * fragment's root view once the tab's requests have run.
     */
    private View mineTab() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        settle();
        main.findViewById(R.id.tab_mine).performClick();
        settle();
        return mine();
    }

    private View mine() {
        // The fragment is looked up by its tag each time, so callers always get the current one.
        return main.getSupportFragmentManager().findFragmentByTag("mine").getView();
    }

    @Test
    public void loggedInMineTabShowsTheHeaderCountsAndOwnLists() throws Exception {
        login("10001");
        View mine = mineTab();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.header_layout).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.login_layout).getVisibility());
        assertEquals("段子手小王", ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("北京", ((TextView) mine.findViewById(R.id.tv_location)).getText().toString());
        // Only the first three characters, the first two counts "4|2", are compared; the third
        // count is left unchecked.
        assertEquals("4|2", counts(mine).substring(0, 3));
        assertEquals("10001", Api.sent("personalInfo").get(0).get("userid").getAsString());
        // The tab opens on the collects page, which for user 10001 lists three collects, each
        // shown with a bottom_layout row.
        assertEquals("3篇收藏", texts(page(mine), R.id.tv_count));
        assertEquals(3, shown(page(mine), R.id.bottom_layout).size());
        // The collect list request names the shown user as authorId.
        assertEquals("10001", last("personalInfo", "authorId"));
        tap(mine, "评论");
        assertEquals("3篇评论", texts(page(mine), R.id.tv_count));
        assertEquals(3, shown(page(mine), R.id.tv_comment).size());

        // Fans and focus both start FocusAndFansActivity, fans with userid 10001 and focus with
        // index 1; the header and the avatar start MineActivity with an empty userid.
        mine.findViewById(R.id.fans_layout).performClick();
        assertEquals("FocusAndFansActivity|10001", started(main, "userid"));
        mine.findViewById(R.id.focus_layout).performClick();
        assertEquals("FocusAndFansActivity|1", started(main, "index"));
        mine.findViewById(R.id.header_layout).performClick();
        assertEquals("MineActivity|", started(main, "userid"));
        mine.findViewById(R.id.iv_header).performClick();
        assertEquals("MineActivity|", started(main, "userid"));
    }

    @Test
    public void leavingBeforeTheUsersInfoArrivesBreaksNothing() throws Exception {
        login("10001");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // The late answer holds the user info back, and idle runs the tab switch so the request
        // goes out; the activity is then destroyed while that answer is still pending, and nothing
        // may throw.
        Api.answer("personalInfo", "late");
        controller.get().findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        settle();
        // The user info request was really sent, so the teardown did happen with it outstanding.
        assertTrue(count("personalInfo", "type", "userInfo") > 0);
    }

    @Test
    public void loggedOutMineTabShowsTheLoginPromptAndZeroCounts() throws Exception {
        View mine = mineTab();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.header_layout).getVisibility());
        assertEquals("0|0|0", counts(mine));
        assertEquals("登录后您的内容才能保留哦...", texts(page(mine), R.id.tip_text));
        // When logged out, no collect list is requested.
        assertEquals(0, count("personalInfo", "type", "collectList"));

        // The login row, fans and focus each send a logged-out user to PhoneLoginActivity; the
        // intent is read from the application's started activities.
        for (int id : new int[]{R.id.login_layout, R.id.fans_layout, R.id.focus_layout}) {
            mine.findViewById(id).performClick();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(PhoneLoginActivity.class.getName(), intent.getComponent().getClassName());
        }
        // Nothing was started through MainActivity itself.
        assertEquals(null, next(main));

        // back from the login page (it keeps "userID" and "islogin")
        login("10001");
        // Resuming makes the tab read the login state again, so it switches to the header and
        // counts.
        controller.pause().resume();
        settle();
        assertEquals(View.GONE, mine.findViewById(R.id.login_layout).getVisibility());
        assertEquals("4|2", counts(mine).substring(0, 3));
    }

    @Test
    public void loggingInFromTheTabShowsTheNewUsersCollects() throws Exception {
        View mine = mineTab();
        mine.findViewById(R.id.login_layout).performClick();
        // The login page's intent is read from the application's started activities and opened
        // like any other page.
        PhoneLoginActivity login = PhoneLoginTest.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        PhoneLoginTest.askCode(login, "13800000002", true);
        // issuedCode returns the code the Api store issued for that number, so the correct code
        // can be entered.
        PhoneLoginTest.next(login, Api.store().issuedCode("13800000002"));
        Api.await(login::isFinishing);
        // Resuming after the login reloads the tab for user 10002, the owner of 13800000002.
        controller.pause().resume();
        settle();
        assertEquals("4篇收藏", texts(page(mine), R.id.tv_count));
        assertEquals(4, shown(page(mine), R.id.bottom_layout).size());
        // the page's last list request (the user info request may arrive after it)
        List<JsonObject> lists = Api.sent("personalInfo");
        // Only collect list requests carry authorId, so the user info requests are dropped.
        lists.removeIf(q -> !q.has("authorId"));
        assertEquals("10002", lists.get(lists.size() - 1).get("authorId").getAsString());
    }

    @Test
    public void showingTheTabAgainOrTappingTheShownPageReloads() throws Exception {
        login("10001");
        View mine = mineTab();
        // The baselines are taken after the first load, so the asserts count only reloads.
        int infos = count("personalInfo", "type", "userInfo");
        int collects = count("personalInfo", "type", "collectList");
        main.findViewById(R.id.tab_home).performClick();
        settle();
        main.findViewById(R.id.tab_mine).performClick();
        settle();
        // Each new showing of the tab sends one more user info request and one more collect list
        // request.
        assertEquals(infos + 1, count("personalInfo", "type", "userInfo"));
        assertEquals(collects + 1, count("personalInfo", "type", "collectList"));

        // Tapping the shown 收藏 label reloads that page; a tap on 评论 loads comments, and a second
        // tap on the now shown page reloads them once more.
        tap(mine, "收藏");
        assertEquals(collects + 2, count("personalInfo", "type", "collectList"));
        tap(mine, "评论");
        int comments = Api.sent("commentList").size();
        tap(mine, "评论");
        assertEquals(comments + 1, Api.sent("commentList").size());
        assertEquals("3篇评论", texts(page(mine), R.id.tv_count));
    }
}

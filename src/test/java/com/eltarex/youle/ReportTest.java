/*
 * Drives ReportActivity and GenderActivity under Robolectric and checks their single-choice
 * ListViews and what the report page sends. Each test resets Api first. It then reaches the report
 * page in one of two ways: through the share dialog of the feed that ShareTest.startFeed builds,
 * or directly with a "contentid" extra. Rows are read and tapped only after ShareTest.lay has laid
 * the list out. Each confirm tap is followed by polling Api until the expected toast or the
 * recorded "reportInfo" request appears.
 */
package com.eltarex.youle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltarex.youle.activity.GenderActivity;
import com.eltarex.youle.activity.ReportActivity;
import com.eltarex.youle.bean.UserInfoEntity;
import com.eltarex.youle.cache.DataCache;
import com.eltarex.youle.util.UserUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 15: ReportActivity, opened from the share dialog's "举报"; and the single-choice lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Resets Api before every test, because the later checks on Api.sent counts, such as the empty
     * list when no reason was chosen, assume they see only this test's own requests.
     */
    @Before
    public void setUp() {
        Api.reset();
    }

    private static ReportActivity openReport(String contentId) throws Exception {
        // Polls until UserUtil holds a user id before building the page, because the report
        // request carries that id as "userid".
        Api.await(() -> !UserUtil.getUserId().isEmpty());
        Intent intent = new Intent().putExtra("contentid", contentId);
        return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
    }

    /** Row i's label, and whether its check box shows checked. */
    private static String row(ListView list, int i) {
        // A ListView creates its row views only during layout, so the list is laid out at
        // 1080x8000 before each read; without this, getChildAt(i) can return null.
        ShareTest.lay(list);
        return ((TextView) list.getChildAt(i).findViewById(R.id.report_reason)).getText()
                + (list.getChildAt(i).findViewById(R.id.check_tv).isSelected() ? " ✓" : "");
    }

    private static void tapRow(ListView list, int i) {
        ShareTest.lay(list);
        // Passes the row index as both the position and the item id; the checks afterwards look
        // only at the row's check box.
        list.performItemClick(list.getChildAt(i), i, i);
    }

    @Test
    public void reportFromTheShareDialogSendsTheLastTappedReasonAndCloses() throws Exception {
        // Starts the app without logging in, so the guest account is the reporter, then taps "举报"
        // in row 0's share dialog; row 0's content id comes from DataCache for the later check.
        RecyclerView rv = ShareTest.startFeed(null);
        ShareTest.tap(ShareTest.share(rv, 0), "举报");
        String contentId = DataCache.getInstance().getDataList().get(0).getContenId();
        Intent intent = shadowOf((Activity) rv.getContext()).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), intent.getComponent().getClassName());
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        ListView reasons = (ListView) report.findViewById(R.id.listview);
        String[] shown = new String[6];
        for (int i = 0; i < 6; i++) {
            shown[i] = row(reasons, i);
        }
        assertEquals("垃圾信息 淫秽色情 煽情 以前看过 抄袭 其他", String.join(" ", shown));
        // Tapping row 0 and then row 2 leaves only row 2 checked, and the type sent is the last
        // tapped index plus one: index 2 becomes "3" in the request.
        tapRow(reasons, 0);
        tapRow(reasons, 2);
        assertEquals("垃圾信息", row(reasons, 0));
        assertEquals("煽情 ✓", row(reasons, 2));
        ((EditText) report.findViewById(R.id.description_et)).setText("标题党");
        report.findViewById(R.id.confirm_btn).performClick();
        Api.await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = Api.sent("reportInfo").get(0);
        assertEquals(contentId, sent.get("contentID").getAsString());
        assertEquals("3", sent.get("type").getAsString());
        assertEquals("标题党", sent.get("description").getAsString());
        assertEquals(UserUtil.getUserId(), sent.get("userid").getAsString());
        assertTrue(report.isFinishing());
    }

    @Test
    public void confirmWithNoReasonTappedIsRefusedAndSendsNothing() throws Exception {
        // No row is tapped, so the confirm is refused on the page itself with a prompt toast; no
        // "reportInfo" request is recorded and the activity does not finish.
        ReportActivity report = openReport("1001");
        report.findViewById(R.id.confirm_btn).performClick();
        Api.settle();
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        assertTrue(Api.sent("reportInfo").isEmpty());
        assertFalse(report.isFinishing());
    }

    @Test
    public void aRefusedReportKeepsThePageOpenWithItsMsg() throws Exception {
        ReportActivity report = openReport("9999");
        // Row 5 gives type "6" (5 + 1); the refusal's msg for content "9999" is awaited as the
        // toast, and the page stays open.
        tapRow((ListView) report.findViewById(R.id.listview), 5);
        report.findViewById(R.id.confirm_btn).performClick();
        Api.await(() -> "举报的内容不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("6", Api.sent("reportInfo").get(0).get("type").getAsString());
        assertFalse(report.isFinishing());
    }

    @Test
    public void aReportAnsweredWithAnErrorIsNotToldAsSentAndKeepsThePageOpen() throws Exception {
        ReportActivity report = openReport("1001");
        // Sets the "reportInfo" reply to "500" before the tap; the test waits for the single
        // request, lets the reply run, then checks that no success toast appeared.
        Api.answer("reportInfo", "500");
        tapRow((ListView) report.findViewById(R.id.listview), 0);
        report.findViewById(R.id.confirm_btn).performClick();
        Api.await(() -> Api.sent("reportInfo").size() == 1);
        Api.settle();
        assertFalse("举报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(report.isFinishing());
    }

    @Test
    public void genderListChecksOnlyTheTappedGender() throws Exception {
        // The entity starts with sex "男", so row 0 shows checked before any tap; tapping row 1
        // moves the single check mark to it.
        UserInfoEntity user = new Gson().fromJson("{\"userid\":\"10003\",\"sex\":\"男\"}", UserInfoEntity.class);
        GenderActivity activity = Robolectric.buildActivity(GenderActivity.class,
                new Intent().putExtra("entity", user)).setup().get();
        ListView genders = (ListView) activity.findViewById(R.id.listview);
        assertEquals("男 ✓", row(genders, 0));
        assertEquals("女", row(genders, 1));
        tapRow(genders, 1);
        assertEquals("男", row(genders, 0));
        assertEquals("女 ✓", row(genders, 1));
    }
}

/*
 * Drives MineActivity, the account settings page, and the nickname, gender and phone login pages
 * it starts, checking both the shown rows and the requests the Api helper recorded. Each test
 * stores a logged-in user id in the spInfo preferences, builds MineActivity, and waits until the
 * user info answer fills the rows. Pages started for a result are built from the captured intent,
 * then their save or back actions are triggered and result code 101 is expected. Pausing and
 * resuming the MineActivity controller makes it request the info again, which is how saved changes
 * are seen to reach the rows.
 */
package com.eltarex.youle;

import static com.eltarex.youle.PhoneLoginTest.sp;
import static com.eltarex.youle.PhoneLoginTest.text;
import static com.eltarex.youle.PhoneLoginTest.user;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.eltarex.youle.activity.GenderActivity;
import com.eltarex.youle.activity.MineActivity;
import com.eltarex.youle.activity.PhoneLoginActivity;
import com.eltarex.youle.activity.UserNameActivity;
import com.eltarex.youle.util.UserUtil;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Job 13: account settings (MineActivity and the pages it opens). */
@RunWith(RobolectricTestRunner.class)
public class MineSettingsTest {
    /**
     * Kept so that a test can pause and resume the same MineActivity and see it reload the user
     * info.
     */
    private ActivityController<MineActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Clears any answer overrides left by an earlier test.
        Api.reset();
        Api.settle();
    }

    /**
     * The id and login flag are written before the activity is built, because MineActivity sends
     * that id in its personalInfo request; the method returns only once the rows are filled.
     */
    private MineActivity mine(String userid) throws Exception {
        UserUtil.put("spInfo", "userID", userid);
        UserUtil.put("spInfo", "islogin", true);
        controller = Robolectric.buildActivity(MineActivity.class).setup();
        return loaded(controller.get());
    }

    /** Waits for the user info answer to fill the rows. */
    private static MineActivity loaded(final MineActivity mine) throws Exception {
        // The QQ bind label stays empty until the answer is applied, so a non-empty value means
        // all rows are filled.
        Api.await(() -> !text(mine, R.id.tv_qq_bind).isEmpty());
        return mine;
    }

    /** Waits for the text to show (an answer in flight), then checks it. */
    private static void shows(String expected, final Activity a, final int id) throws Exception {
        // await throws AssertionError when the text never appears; the catch repeats the check
        // with assertEquals, so the failure names both the expected and the actual text.
        try {
            Api.await(() -> expected.equals(text(a, id)));
        } catch (AssertionError e) {
            assertEquals(expected, text(a, id));
        }
    }

    private static String labels(Activity a) {
        // Joins name, gender and the phone, WeChat and QQ bind labels with '|', so one assert
        // checks all five rows, for example 爱笑的猫|女|解除绑定|解除绑定|立即绑定.
        return text(a, R.id.tv_name) + "|" + text(a, R.id.tv_gender) + "|" + text(a, R.id.tv_phone_bind)
                + "|" + text(a, R.id.tv_wx_bind) + "|" + text(a, R.id.tv_qq_bind);
    }

    private static MaterialDialog dialog() {
        // The cast fails with ClassCastException if the latest dialog is not a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Searches depth-first from v for a TextView whose text equals the given text exactly and
     * clicks the first one found. It returns that performClick result, which is false for a view
     * with no click listener, or false when no view matches.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        // The type check sits in the loop condition, so a view that is not a group makes zero
        // passes.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void mineTabHeaderOpensSettingsWithTheUsersInfo() throws Exception {
        // User 10002 is logged in before MainActivity starts, so the mine tab shows the header
        // rather than the login prompt.
        UserUtil.put("spInfo", "userID", "10002");
        UserUtil.put("spInfo", "islogin", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Api.settle();
        main.findViewById(R.id.tab_mine).performClick();
        Api.settle();
        // The mine fragment is found by its tag "mine"; tapping its header starts MineActivity,
        // whose intent is captured here instead of being launched.
        main.getSupportFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.header_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MineActivity.class.getName(), intent.getComponent().getClassName());
        MineActivity mine = loaded(Robolectric.buildActivity(MineActivity.class, intent).setup().get());
        // Every personalInfo request, whether from the tab or from the settings page, must carry
        // the logged-in id.
        for (JsonObject q : Api.sent("personalInfo")) {
            assertEquals("10002", q.get("userid").getAsString());
        }
        // For user 10002 the rows read: the nickname, female, phone and WeChat bound (offering
        // unbind), and QQ not bound (offering bind now).
        assertEquals("爱笑的猫|女|解除绑定|解除绑定|立即绑定", labels(mine));
    }

    @Test
    public void bindLabelsShowUnbindOnlyForOne() throws Exception {
        // This answer sets bindQQ to "1" and bindWeixin to "true". The labels expected below show
        // that only "1" counts as bound, and that an empty sex shows the prompt 请选择.
        Api.answer("personalInfo", "{\"status\":1,\"user\":{\"userid\":\"10001\",\"nickName\":\"甲乙丙\","
                + "\"sex\":\"\",\"phoneNumber\":\"\",\"bindQQ\":\"1\",\"bindWeixin\":\"true\"}}");
        MineActivity mine = mine("10001");
        assertEquals("甲乙丙|请选择|立即绑定|立即绑定|解除绑定", labels(mine));
        // A row that offers binding is drawn in color_FFA015, and a bound row in color_515151.
        int orange = mine.getResources().getColor(R.color.color_FFA015);
        assertEquals(orange, ((TextView) mine.findViewById(R.id.tv_wx_bind)).getCurrentTextColor());
        assertEquals(mine.getResources().getColor(R.color.color_515151), ((TextView) mine.findViewById(R.id.tv_qq_bind)).getCurrentTextColor());

        // an error answer on the next resume keeps the rows shown
        Api.answer("personalInfo", "500");
        controller.pause().resume();
        Api.settle();
        assertEquals("甲乙丙|请选择|立即绑定|立即绑定|解除绑定", labels(mine));
    }

    @Test
    public void nicknameIsSavedAndInvalidOnesAreRefused() throws Exception {
        MineActivity mine = mine("10001");
        // name_lsyout is the nickname row; it starts UserNameActivity for a result, and a page
        // built from that intent starts with the current nickname filled in.
        mine.findViewById(R.id.name_lsyout).performClick();
        Intent intent = shadowOf(mine).getNextStartedActivityForResult().intent;
        UserNameActivity page = Robolectric.buildActivity(UserNameActivity.class, intent).setup().get();
        EditText name = (EditText) page.findViewById(R.id.name_et);
        assertEquals("段子手小王", name.getText().toString());
        name.setText("");
        page.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        // "ab" (two characters) and a twenty-character name are refused, while the three-character
        // 新名字 below is accepted.
        for (String bad : new String[]{"ab", "一二三四五六七八九十一二三四五六七八九十"}) {
            ShadowToast.reset();
            name.setText(bad);
            page.findViewById(R.id.tv_save).performClick();
            // The bad value is the assert message, so a failure names the input that got through.
            assertEquals(bad, "请输入正确的昵称", ShadowToast.getTextOfLatestToast());
        }
        // None of the refused inputs may produce a save request.
        assertTrue(Api.sent("savePersonalInfo").isEmpty());
        name.setText("新名字");
        page.findViewById(R.id.tv_save).performClick();
        // The page finishes only after the save answer arrives, so the test waits for it.
        Api.await(page::isFinishing);
        // 101 is the result code these pages return after a successful change.
        assertEquals(101, shadowOf(page).getResultCode());
        assertEquals("新名字", Api.sent("savePersonalInfo").get(0).get("nickName").getAsString());
        // Resuming makes MineActivity reload the info, so the saved nickname reaches its row.
        controller.pause().resume();
        shows("新名字", mine, R.id.tv_name);
    }

    @Test
    public void leavingUserNameAsksOnlyForAnUnsavedChange() throws Exception {
        MineActivity mine = mine("10001");
        mine.findViewById(R.id.name_lsyout).performClick();
        Intent intent = shadowOf(mine).getNextStartedActivityForResult().intent;
        UserNameActivity same = Robolectric.buildActivity(UserNameActivity.class, intent).setup().get();
        // With the text unchanged, back finishes the page at once and shows no dialog.
        same.onBackPressed();
        assertTrue(same.isFinishing());

        // A second page built from the same intent starts again from the stored nickname.
        UserNameActivity changed = Robolectric.buildActivity(UserNameActivity.class, intent).setup().get();
        ((EditText) changed.findViewById(R.id.name_et)).setText("改过的");
        // btn_back behaves like back: with a changed name it shows a confirm dialog instead of
        // finishing.
        changed.findViewById(R.id.btn_back).performClick();
        assertFalse(changed.isFinishing());
        assertEquals("需要将您的用户名保存为'改过的'么？", dialog().getContentView().getText().toString());
        // Confirming saves the name before the page finishes; user() reads the record back to
        // prove the name was stored.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Api.await(changed::isFinishing);
        assertEquals("改过的", user("10001").get("nickName").getAsString());
    }

    @Test
    public void genderIsPreCheckedAndATapAsksBeforeLeaving() throws Exception {
        MineActivity mine = mine("10002");
        mine.findViewById(R.id.gender_layout).performClick();
        Intent intent = shadowOf(mine).getNextStartedActivityForResult().intent;
        GenderActivity untouched = Robolectric.buildActivity(GenderActivity.class, intent).setup().get();
        ListView list = (ListView) untouched.findViewById(R.id.listview);
        // User 10002 is female, so item 1 starts checked and item 0, which stands for 男 as the
        // dialog below shows, does not.
        assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.check_tv).isSelected());
        assertTrue(list.getAdapter().getView(1, null, list).findViewById(R.id.check_tv).isSelected());
        // With no tap made, back leaves without asking.
        untouched.onBackPressed();
        assertTrue(untouched.isFinishing());

        GenderActivity page = Robolectric.buildActivity(GenderActivity.class, intent).setup().get();
        list = (ListView) page.findViewById(R.id.listview);
        // Tapping item 0 moves the check to it; the adapter's views are requested again to read
        // the new state.
        list.performItemClick(null, 0, 0);
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.check_tv).isSelected());
        assertFalse(list.getAdapter().getView(1, null, list).findViewById(R.id.check_tv).isSelected());
        // Back after a change asks whether to save the chosen gender, 男.
        page.onBackPressed();
        assertEquals("需要将您的性别保存为男么？", dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Api.await(page::isFinishing);
        assertEquals(101, shadowOf(page).getResultCode());
        assertEquals("男", Api.sent("savePersonalInfo").get(0).get("sex").getAsString());
        controller.pause().resume();
        shows("男", mine, R.id.tv_gender);
    }

    @Test
    public void genderSaveIsRefusedWithNothingChosenAndNothingKept() throws Exception {
        MineActivity mine = mine("10006");
        mine.findViewById(R.id.gender_layout).performClick();
        Intent intent = shadowOf(mine).getNextStartedActivityForResult().intent;
        GenderActivity page = Robolectric.buildActivity(GenderActivity.class, intent).setup().get();
        // User 10006 has no gender chosen, so saving without a tap must be refused.
        page.findViewById(R.id.tv_save).performClick();
        Api.settle();
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        assertTrue(Api.sent("savePersonalInfo").isEmpty());
        // A refused save keeps the page open.
        assertFalse(page.isFinishing());
    }

    @Test
    public void avatarFromAlbumAndCameraIsUploadedAsBase64() throws Exception {
        MineActivity mine = mine("10002");
        mine.findViewById(R.id.photo_layout).performClick();
        // The avatar row opens a dialog whose choices are plain text views; 从相册上传 is the album
        // choice and must start an ACTION_PICK intent.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册上传"));
        Intent pick = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(mine.getCacheDir(), "me.png");
        // The picked image is a real PNG file copied into the cache dir and returned as a file
        // Uri, the way a gallery result would be.
        Files.copy(new File("stubs/server/data/media/avatar_3.png").toPath(), png.toPath());
        shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The first personalInfo request was the initial load; waiting for a second one waits for
        // the refresh that follows the upload.
        Api.await(() -> Api.sent("personalInfo").size() == 2);
        JsonObject up = Api.sent("headImg").get(0);
        assertEquals("png", up.get("type").getAsString());
        assertEquals("10002", up.get("userid").getAsString());
        // The headImg field must decode to exactly the bytes of the picked file, sent with type
        // png and the user's id.
        assertArrayEquals(Files.readAllBytes(png.toPath()), Base64.decode(up.get("headImg").getAsString(), Base64.DEFAULT));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertTrue(user("10002").get("img").getAsString().endsWith("head_10002_1.png"));

        mine.findViewById(R.id.photo_layout).performClick();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照"));
        // The camera intent names an output Uri; five bytes are written to the file of that name
        // in the external cache dir, where the activity reads the photo after a RESULT_OK that
        // carries no data.
        Intent capture = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(mine.getExternalCacheDir(), out.getLastPathSegment()).toPath(), new byte[]{1, 2, 3, 4, 5});
        shadowOf(mine).receiveResult(capture, Activity.RESULT_OK, null);
        Api.await(() -> Api.sent("personalInfo").size() == 3);
        up = Api.sent("headImg").get(1);
        assertEquals("jpg", up.get("type").getAsString());
        // AQIDBAU= is the Base64 of the bytes 1 to 5; trim drops the trailing newline that
        // Base64.DEFAULT encoding adds.
        assertEquals("AQIDBAU=", up.get("headImg").getAsString().trim());
    }

    @Test
    public void wechatIsUnboundAfterItsDialogAndQqIsBound() throws Exception {
        MineActivity mine = mine("10002");
        // WeChat is bound for user 10002, so the row asks first, and no unbind request may go out
        // before the confirm.
        mine.findViewById(R.id.wx_layout).performClick();
        assertEquals("确定解除微信绑定吗？", dialog().getContentView().getText().toString());
        assertTrue(Api.sent("youleUnBind").isEmpty());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        shows("立即绑定", mine, R.id.tv_wx_bind);
        // The unbind request sends the platform name Weixin, with the user id nested in a uuid
        // object.
        JsonObject unbind = Api.sent("youleUnBind").get(0);
        assertEquals("Weixin", unbind.get("type").getAsString());
        assertEquals("10002", unbind.getAsJsonObject("uuid").get("userid").getAsString());

        // QQ is not bound for user 10002, so a tap binds at once without a dialog, sending loginId
        // QQ_local_user.
        mine.findViewById(R.id.qq_layout).performClick();
        shows("解除绑定", mine, R.id.tv_qq_bind);
        JsonObject bind = Api.sent("youleBind").get(0);
        assertEquals("QQ", bind.get("type").getAsString());
        assertEquals("QQ_local_user", bind.get("loginId").getAsString());
        // After both changes, the WeChat and QQ labels are swapped compared with the start.
        assertEquals("爱笑的猫|女|解除绑定|立即绑定|解除绑定", labels(mine));
    }

    @Test
    public void phoneIsUnboundAfterItsDialogAndBoundAgainThroughPhoneLogin() throws Exception {
        MineActivity mine = mine("10002");
        mine.findViewById(R.id.phone_layout).performClick();
        assertEquals("确定解除手机号绑定吗？", dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        shows("立即绑定", mine, R.id.tv_phone_bind);
        assertEquals("phone", Api.sent("youleUnBind").get(0).get("type").getAsString());

        // Once unbound, the phone row starts PhoneLoginActivity for a result with type bind, and
        // that type titles the page 手机号绑定.
        mine.findViewById(R.id.phone_layout).performClick();
        Intent intent = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals("bind", intent.getStringExtra("type"));
        PhoneLoginActivity page = PhoneLoginTest.open(intent);
        assertEquals("手机号绑定", text(page, R.id.wx_login));
        PhoneLoginTest.askCode(page, "13900000002", true);
        String code = Api.store().issuedCode("13900000002");
        // A 500 answer to the bind keeps the page open; reset then removes that answer, so a
        // second try with the same code succeeds.
        Api.answer("youleBind", "500");
        PhoneLoginTest.next(page, code);
        assertFalse(page.isFinishing());
        Api.reset();
        PhoneLoginTest.next(page, code);
        Api.await(page::isFinishing);
        assertEquals(101, shadowOf(page).getResultCode());
        // Index 1 is the second, successful bind request; the failed first one is still in the
        // record.
        JsonObject bind = Api.sent("youleBind").get(1);
        assertEquals("phone", bind.get("type").getAsString());
        assertEquals(code, bind.get("code").getAsString());
        assertEquals("13900000002", bind.getAsJsonObject("uuid").get("phoneNumber").getAsString());
        controller.pause().resume();
        shows("解除绑定", mine, R.id.tv_phone_bind);
    }

    @Test
    public void logoutAfterItsDialogClearsTheUserAndReturns101() throws Exception {
        MineActivity mine = mine("10001");
        // The imei kept in the same preferences must survive logout, while userID and islogin are
        // cleared.
        String imei = sp().getString("imei", "");
        mine.findViewById(R.id.logout_layout).performClick();
        // Logout takes effect only after its confirm dialog.
        assertFalse(mine.isFinishing());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(mine.isFinishing());
        assertEquals(101, shadowOf(mine).getResultCode());
        assertNull(sp().getString("userID", null));
        assertFalse(sp().getBoolean("islogin", false));
        assertEquals(imei, sp().getString("imei", ""));
    }
}

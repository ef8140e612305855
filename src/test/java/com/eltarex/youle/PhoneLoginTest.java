/*
 * Tests the phone login page's code request and login, the BindActivity that may follow, and the
 * agreement page. Its static helpers read the spInfo preferences and the stored user record, open
 * the login page, ask for a code and enter one, and MineSettingsTest and MineTabTest use them as
 * well. The usual flow is: open the page, call askCode with waiting so the countdown has started,
 * call next with the code read from the Api store, then wait for the page to finish with result
 * 101.
 */
package com.eltarex.youle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.eltarex.youle.activity.BindActivity;
import com.eltarex.youle.activity.PhoneLoginActivity;
import com.eltarex.youle.activity.ProtocolActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Job 12: phone login, then BindActivity; the agreement page. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    @Before
    public void setUp() {
        // Clears any answer set by Api.answer in an earlier test.
        Api.reset();
    }

    /**
     * spInfo is the preferences file holding userID, islogin and imei, which the tests read and
     * write directly.
     */
    static SharedPreferences sp() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("spInfo", Context.MODE_PRIVATE);
    }

    /** The stand-in's record of a user, as the app's personalInfo would get it. */
    static JsonObject user(String userid) {
        // Builds the same userInfo query the app sends and passes it straight to the store's
        // personalInfo call, then converts the reply with Gson to read its user object.
        JsonObject q = new JsonObject();
        q.addProperty("type", "userInfo");
        q.addProperty("userid", userid);
        return new Gson().toJsonTree(Api.store().call("personalInfo", q, "")).getAsJsonObject().getAsJsonObject("user");
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * settle after setup lets the page's startup work finish before a test types into it.
     */
    static PhoneLoginActivity open(Intent intent) throws Exception {
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class, intent).setup().get();
        Api.settle();
        return login;
    }

    /** Types the number and taps "get code"; waits for the countdown when waitForCode. */
    static void askCode(final PhoneLoginActivity login, String phone, boolean waitForCode) throws Exception {
        ((EditText) login.findViewById(R.id.phone_et)).setText(phone);
        // countdowntimer is the get-code button; it is disabled while its countdown runs, which
        // marks a code as sent.
        login.findViewById(R.id.countdowntimer).performClick();
        if (waitForCode) {
            Api.await(() -> !login.findViewById(R.id.countdowntimer).isEnabled());
        } else {
            // When no code is expected, settle only lets the tap's work, such as a toast or a
            // refused request, finish.
            Api.settle();
        }
    }

    static void next(PhoneLoginActivity login, String code) throws Exception {
        ((EditText) login.findViewById(R.id.code_et)).setText(code);
        // settle lets the login request go out; callers wait on isFinishing for its answer.
        login.findViewById(R.id.next_btn).performClick();
        Api.settle();
    }

    @Test
    public void newNumberLogsInFromTheMineTabThenBindsWechat() throws Exception {
        // No user is logged in, so the mine tab shows the login prompt.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Api.settle();
        main.findViewById(R.id.tab_mine).performClick();
        Api.settle();
        main.getSupportFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.login_layout).performClick();
        Intent go = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhoneLoginActivity.class.getName(), go.getComponent().getClassName());
        final PhoneLoginActivity login = open(go);
        assertEquals("手机号登录", text(login, R.id.wx_login));
        // getCode must send the guest id that the app stored before login.
        String guest = sp().getString("userID", "");

        askCode(login, "13912345678", true);
        JsonObject sent = Api.sent("getCode").get(0);
        assertEquals("13912345678", sent.get("phoneNumber").getAsString());
        // The code request also carries the device imei, under the key imie.
        assertEquals(sp().getString("imei", null), sent.get("imie").getAsString());
        assertEquals(guest, sent.get("userid").getAsString());
        // The countdown starts at 60 seconds.
        assertEquals("60s后重新获取", text(login, R.id.countdowntimer));

        // 13912345678 is a new number, so logging in creates a user whose record holds it.
        next(login, Api.store().issuedCode("13912345678"));
        Api.await(login::isFinishing);
        assertEquals(101, shadowOf(login).getResultCode());
        String userId = sp().getString("userID", "");
        assertEquals("13912345678", user(userId).get("phoneNumber").getAsString());
        assertTrue(sp().getBoolean("islogin", false));

        // A new account has no WeChat bound, so it is sent on to BindActivity.
        Intent toBind = shadowOf(login).getNextStartedActivity();
        assertEquals(BindActivity.class.getName(), toBind.getComponent().getClassName());
        BindActivity bind = Robolectric.buildActivity(BindActivity.class, toBind).setup().get();
        bind.findViewById(R.id.bind_wx).performClick();
        Api.await(() -> !Api.sent("youleBind").isEmpty());
        JsonObject bound = Api.sent("youleBind").get(0);
        assertEquals("Weixin", bound.get("type").getAsString());
        assertEquals("13912345678", bound.getAsJsonObject("uuid").get("phoneNumber").getAsString());
        // Binding WeChat sets bindWeixin to "1" in the stored record and leaves bindQQ at "0".
        assertEquals("1", user(userId).get("bindWeixin").getAsString());
        assertEquals("0", user(userId).get("bindQQ").getAsString());
    }

    @Test
    public void badNumbersAndShortCodesSendNothing() throws Exception {
        PhoneLoginActivity login = open(new Intent());
        // An empty number, ten digits, eleven digits not starting with 1, and a number with a
        // letter are all refused, while 13800000001 below is accepted.
        for (String phone : new String[]{"", "1380000000", "23800000001", "1380000000a"}) {
            ShadowToast.reset();
            askCode(login, phone, false);
            assertEquals(phone, "请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(Api.sent("getCode").isEmpty());
        // The button stays enabled because no countdown started.
        assertTrue(login.findViewById(R.id.countdowntimer).isEnabled());

        askCode(login, "13800000001", true);
        // An empty code and the three-digit 123 are refused before any login request is sent.
        for (String code : new String[]{"", "123"}) {
            ShadowToast.reset();
            next(login, code);
            assertEquals(code, "请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(Api.sent("youleLogin").isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void refusedCodeRequestStartsNoCountdownAndAWrongCodeKeepsThePage() throws Exception {
        PhoneLoginActivity login = open(new Intent());
        // A status 0 answer shows its msg as a toast and must not start the countdown.
        Api.answer("getCode", "{\"status\":0,\"msg\":\"发送太频繁\"}");
        askCode(login, "13800000001", false);
        Api.await(() -> "发送太频繁".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Api.sent("getCode").size());
        assertTrue(login.findViewById(R.id.countdowntimer).isEnabled());

        Api.reset();
        askCode(login, "13800000001", true);
        String code = Api.store().issuedCode("13800000001");
        // Enters a four-digit code that surely differs from the issued one: 1111 if the code is
        // 0000, otherwise 0000.
        next(login, code.equals("0000") ? "1111" : "0000");
        Api.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(sp().getBoolean("islogin", false));
        // Advancing the main looper 60 seconds runs the countdown out, which re-enables the button
        // with the label 获取验证码.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(login.findViewById(R.id.countdowntimer).isEnabled());
        assertEquals("获取验证码", text(login, R.id.countdowntimer));
    }

    @Test
    public void anAccountWithWechatBoundReturnsWithoutBindPage() throws Exception {
        final PhoneLoginActivity login = open(new Intent());
        // 13800000002 belongs to user 10002, who has WeChat bound, so the login finishes with 101
        // and starts no BindActivity.
        askCode(login, "13800000002", true);
        next(login, Api.store().issuedCode("13800000002"));
        Api.await(login::isFinishing);
        assertEquals(101, shadowOf(login).getResultCode());
        assertEquals("10002", sp().getString("userID", ""));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void bindPageSkipsWith101AndProtocolShowsTheAgreement() throws Exception {
        BindActivity bind = Robolectric.buildActivity(BindActivity.class, new Intent().putExtra("phone", "13800000001")).setup().get();
        // tv_jump skips binding: the page finishes with 101 and sends no bind request.
        bind.findViewById(R.id.tv_jump).performClick();
        assertTrue(bind.isFinishing());
        assertEquals(101, shadowOf(bind).getResultCode());
        assertTrue(Api.sent("youleBind").isEmpty());

        PhoneLoginActivity login = open(new Intent());
        // The agreement link starts ProtocolActivity, titled 用户协议, which shows the agreement text.
        login.findViewById(R.id.tv_protocol).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
        assertEquals("用户协议", text(protocol, R.id.tv_title));
        assertTrue(text(protocol, R.id.tv_content).startsWith("欢迎使用“有乐”"));
    }
}

package com.eltarex.youle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.eltarex.youle.adapter.FragAdapter;
import com.eltarex.youle.net.api.RetrofitClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** Shared steps of the profile screens' tests (homepage, fans and follows, mine tab). */
public abstract class ProfileTestBase {

    /** The account the app got on start (activateApp): it has no posts, collects, comments or follows. */
    String guestId;
    private static Dispatcher calls;

    @Before
    public void startApp() throws Exception {
        Api.reset();
        Field client = RetrofitClient.class.getDeclaredField("clientBuilder");
        client.setAccessible(true);
        calls = ((OkHttpClient.Builder) client.get(null)).build().dispatcher();
        Api.await(() -> prefs().contains("ad_frequency"));
        guestId = prefs().getString("userID", "");
    }

    /** Runs the main looper until no request of the app is in flight and all answers ran. */
    static void settle() throws Exception {
        Api.await(() -> calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("spInfo", Context.MODE_PRIVATE);
    }

    static void login(String userId) {
        prefs().edit().putString("userID", userId).putBoolean("islogin", true).commit();
    }

    /** Asks the stand-in directly, as another user's app would ('quotes' stand for "quotes"). */
    static Map<String, Object> serverCall(String endpoint, String json) {
        JsonObject q = new JsonParser().parse(json.replace('\'', '"')).getAsJsonObject();
        return Api.store().call(endpoint, q, "http://127.0.0.1");
    }

    /** These fields of the last request to the endpoint, joined by "|". */
    static String last(String endpoint, String... keys) {
        List<JsonObject> sent = Api.sent(endpoint);
        StringBuilder b = new StringBuilder();
        for (String key : keys) {
            b.append(b.length() == 0 ? "" : "|").append(sent.get(sent.size() - 1).get(key).getAsString());
        }
        return b.toString();
    }

    static int count(String endpoint, String key, String value) {
        int n = 0;
        for (JsonObject q : Api.sent(endpoint)) {
            n += q.has(key) && value.equals(q.get(key).getAsString()) ? 1 : 0;
        }
        return n;
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static View page(View root) {
        ViewPager pager = (ViewPager) root.findViewById(R.id.viewpager);
        return ((FragAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** The shown views under root with this id (an Integer) or this text (a String). */
    static List<View> shown(View root, Object key) {
        List<View> out = new ArrayList<>();
        collect(root, key, out);
        return out;
    }

    private static void collect(View v, Object key, List<View> out) {
        if (v.isShown() && (key.equals(v.getId()) || v instanceof TextView && key.equals(((TextView) v).getText().toString()))) {
            out.add(v);
        }
        for (int i = 0; v.isShown() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), key, out);
        }
    }

    /** The texts of the shown views with this id, joined by "|". */
    static String texts(View root, int id) {
        StringBuilder b = new StringBuilder();
        for (View v : shown(root, id)) {
            b.append(b.length() == 0 ? "" : "|").append(((TextView) v).getText());
        }
        return b.toString();
    }

    static String counts(View root) {
        return texts(root, R.id.funs_count) + "|" + texts(root, R.id.focus_count) + "|" + texts(root, R.id.great_count);
    }

    static void tap(View root, String text) throws Exception {
        tap(root, text, 0);
    }

    static void tap(View root, Object key, int index) throws Exception {
        shown(root, key).get(index).performClick();
        settle();
    }

    /** Presses the positive button of the dialog shown last; gives the dialog's text. */
    static String confirm() throws Exception {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        String text = dialog.getContentView().getText().toString();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        return text;
    }

    /** Scrolls the list to its last row, as a user does to get the next page. */
    static void scrollToEnd(RecyclerView list) throws Exception {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The page the activity started last and the extra it was given: "Class|extra". */
    static String started(Activity activity, String extra) {
        Intent intent = next(activity);
        String name = intent.getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1) + "|" + (intent.hasExtra(extra) ? intent.getExtras().get(extra) : "");
    }
}

package com.eltarex.youle.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.eltarex.youle.activity.PhoneLoginActivity;
import com.eltarex.youle.base.BaseApplication;

import java.util.UUID;

/**
 * Network state, the device id and the login state.
 */
public class NetworkUtil {

    private static final String SP_FILE = "spInfo";

    private NetworkUtil() {
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showNetworkError() {
        ToastUtil.show("网络不可用，请检查网络设置");
    }

    /**
     * The device id: made once with a random UUID, kept under "imei" and returned ever after.
     */
    public static synchronized String getUuid() {
        String uuid = UserUtil.getString(SP_FILE, "imei");
        if (StringUtil.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            UserUtil.put(SP_FILE, "imei", uuid);
        }
        return uuid;
    }

    /**
     * True once a login has stored "islogin".
     */
    public static boolean isLogin() {
        return BaseApplication.getInstance().getSharedPreferences(SP_FILE, Context.MODE_PRIVATE)
                .getBoolean("islogin", false);
    }

    /**
     * Opens the login page.
     */
    public static void goLogin() {
        Context context = BaseApplication.getInstance();
        Intent intent = new Intent(context, PhoneLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

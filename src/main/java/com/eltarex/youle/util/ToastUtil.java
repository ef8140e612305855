package com.eltarex.youle.util;

import android.widget.Toast;

import com.eltarex.youle.base.BaseApplication;

/**
 * Short toasts on the application context, so callers need no Context.
 */
public class ToastUtil {

    private ToastUtil() {
    }

    public static void show(String message) {
        makeToast(message).show();
    }

    public static void show(int resId) {
        show(BaseApplication.getInstance().getString(resId));
    }

    /**
     * A short toast of the message, not yet shown.
     */
    public static Toast makeToast(String message) {
        return Toast.makeText(BaseApplication.getInstance(), message, Toast.LENGTH_SHORT);
    }
}

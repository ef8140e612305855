/*
 * Stand-in for HideKeyboard (com.yinglan.keyboard.HideUtil): hides the soft keyboard when the user
 * touches outside the focused EditText.
 */
package com.yinglan.keyboard;

import android.app.Activity;
import android.content.Context;
import android.support.v7.view.WindowCallbackWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class HideUtil {

    private HideUtil() {
    }

    /** Watches touches anywhere in the activity's content. */
    public static void init(Activity activity) {
        init(activity, null);
    }

    /**
     * Watches touches inside content (the whole content view when null): a touch there that starts
     * outside the focused EditText hides the keyboard.
     */
    public static void init(final Activity activity, final ViewGroup content) {
        final Window window = activity.getWindow();
        window.setCallback(new WindowCallbackWrapper(window.getCallback()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View scope = content != null ? content : activity.findViewById(android.R.id.content);
                    View focus = activity.getCurrentFocus();
                    if (focus instanceof EditText && contains(scope, event) && !contains(focus, event)) {
                        hideSoftKeyboard(activity);
                    }
                }
                return super.dispatchTouchEvent(event);
            }
        });
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static boolean contains(View view, MotionEvent event) {
        if (view == null || !view.isShown()) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }
}

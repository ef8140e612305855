package com.eltarex.youle.util;

import com.eltarex.youle.base.BaseApplication;

/**
 * Screen size.
 */
public class ScreenUtil {

    private ScreenUtil() {
    }

    /**
     * The screen width in px.
     */
    public static int getScreenWidth() {
        return BaseApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }
}

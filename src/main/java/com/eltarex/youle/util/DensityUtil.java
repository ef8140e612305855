package com.eltarex.youle.util;

import com.eltarex.youle.base.BaseApplication;

/**
 * dp to px conversion with the screen density.
 */
public class DensityUtil {

    private DensityUtil() {
    }

    public static int dp2px(float dp) {
        float density = BaseApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}

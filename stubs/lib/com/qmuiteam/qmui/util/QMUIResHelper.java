/*
 * Stand-in for QMUI Android 1.x: com.qmuiteam.qmui.util.QMUIResHelper (getAttrColor only).
 */
package com.qmuiteam.qmui.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

public class QMUIResHelper {

    private QMUIResHelper() {
    }

    /**
     * The colour the context's theme gives the attribute attrRes; 0 when the theme sets none (or
     * sets something that is not a colour).
     */
    public static int getAttrColor(Context context, int attrRes) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attrRes, value, true)) {
            return 0;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        if (value.resourceId != 0) {
            // a colour state list: its default colour
            try {
                return ContextCompat.getColor(context, value.resourceId);
            } catch (Resources.NotFoundException e) {
                return 0;
            }
        }
        return 0;
    }
}

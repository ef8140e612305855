/*
 * Stand-in for QMUI Android 1.x: com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView.
 */
package com.qmuiteam.qmui.widget.textview;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose clickable spans react to taps while other taps still reach its parent (or its
 * own click listener), instead of the whole view becoming clickable.
 */
public class QMUISpanTouchFixTextView extends TextView {

    public QMUISpanTouchFixTextView(Context context) {
        super(context);
    }

    public QMUISpanTouchFixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lets links and other clickable spans handle taps, keeping the view's own clickable and
     * focusable state (a movement method would otherwise make it take every touch).
     */
    public void setMovementMethodDefault() {
        boolean clickable = isClickable();
        boolean longClickable = isLongClickable();
        boolean focusable = isFocusable();
        boolean focusableInTouchMode = isFocusableInTouchMode();
        setMovementMethod(LinkMovementMethod.getInstance());
        setClickable(clickable);
        setLongClickable(longClickable);
        setFocusable(focusable);
        setFocusableInTouchMode(focusableInTouchMode);
    }
}

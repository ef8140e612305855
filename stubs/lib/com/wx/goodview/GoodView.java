/*
 * Stand-in for GoodView (com.wx.goodview.GoodView): a "+1" that floats up from a view and fades.
 */
package com.wx.goodview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup above the anchor whose text rises by 60dp while fading out, then closes.
 */
public class GoodView extends PopupWindow {

    private static final int DURATION = 800;

    private final TextView textView;
    private final int distance;

    public GoodView(Context context) {
        super(context);
        distance = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);
        FrameLayout layout = new FrameLayout(context);
        textView = new TextView(context);
        textView.setIncludeFontPadding(false);
        textView.setGravity(Gravity.CENTER);
        layout.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(layout);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(false);
        setTouchable(false);
        setOutsideTouchable(false);
        setTextInfo("+1", Color.RED, 16);
    }

    /**
     * The text, its colour and its size (dp).
     */
    public void setTextInfo(String text, int color, int textSize) {
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(unspecified, unspecified);
        setWidth(textView.getMeasuredWidth());
        setHeight(distance + textView.getMeasuredHeight());
    }

    /**
     * Floats the text up from the top centre of anchor. Does nothing while the last one still runs,
     * or when the anchor is not on screen.
     */
    public void show(View anchor) {
        if (isShowing() || anchor.getWindowToken() == null) {
            return;
        }
        showAsDropDown(anchor, anchor.getWidth() / 2 - getWidth() / 2, -anchor.getHeight() - getHeight());
        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(new TranslateAnimation(0, 0, 0, -distance));
        animation.addAnimation(new AlphaAnimation(1f, 0f));
        animation.setDuration(DURATION);
        animation.setFillAfter(true);
        textView.startAnimation(animation);
        // closed on a timer rather than by the animation, which only advances while drawn
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, DURATION);
    }
}

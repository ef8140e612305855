// Stand-in for GDT's NativeExpressADView (com.qq.e): a plain placeholder ad, a solid box with the
// word "AD" and a close mark; a tap reports onADClicked (the mark onADClosed), nothing is opened
// or fetched.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One placeholder ad, 90dp high unless the ADSize gives a height.
 */
public class NativeExpressADView extends FrameLayout {

    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener l) {
        super(context);
        this.listener = l;
        float dp = context.getResources().getDisplayMetrics().density;
        int width = size != null && size.width > 0 ? Math.round(size.width * dp)
                : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = Math.round((size != null && size.height > 0 ? size.height : 90) * dp);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        setMinimumHeight(height);
        setBackgroundColor(Color.rgb(69, 90, 100));

        TextView label = new TextView(context);
        label.setText("AD");
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        // The real ad's close mark: the app is told and takes the ad out of its list.
        TextView close = new TextView(context);
        close.setText("×");
        close.setContentDescription("关闭广告");
        close.setTextColor(Color.WHITE);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        close.setPadding(Math.round(8 * dp), 0, Math.round(8 * dp), 0);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClosed(NativeExpressADView.this);
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked(NativeExpressADView.this);
            }
        });
    }

    /**
     * Reports onRenderSuccess on the main thread; the box is already drawn.
     */
    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRenderSuccess(NativeExpressADView.this);
            }
        });
    }

    /**
     * Takes the ad out of its container.
     */
    public void destroy() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}

/*
 * Uses a CountDownTimer that ticks each second; the label from before the first start is kept and
 * restored when the timer finishes or the view is detached.
 */
package com.eltarex.youle.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The "get code" button: startCountDown() disables it for 60 s, showing "Ns后重新获取", then
 * enables it again with its own text.
 */
public class CountDownTimerButton extends AppCompatButton {
    private static final long TOTAL_MILLIS = 60 * 1000L;
    private CountDownTimer timer;
    private CharSequence originalText;

    public CountDownTimerButton(Context context) {
        super(context);
    }

    public CountDownTimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCountDown() {
        // On a restart the old timer is cancelled but the saved label is kept, because the text at
        // that moment is a countdown string.
        if (timer != null) {
            timer.cancel();
        } else {
            originalText = getText();
        }
        setEnabled(false);
        timer = new CountDownTimer(TOTAL_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the first tick reads 60: with 59,400 ms left, (59400 + 999) / 1000
                // = 60.
                setText((millisUntilFinished + 999) / 1000 + "s后重新获取");
            }

            @Override
            public void onFinish() {
                timer = null;
                setEnabled(true);
                setText(originalText);
            }
        };
        timer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the timer so it does not keep ticking on a detached view, and leaves the button
        // enabled with its saved label.
        if (timer != null) {
            timer.cancel();
            timer = null;
            setEnabled(true);
            setText(originalText);
        }
    }
}

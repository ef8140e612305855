/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): LinePagerIndicator.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A line near the bottom, under the current tab: as wide as the tab (mode 0), as its text (mode 1)
 * or a fixed 10dp (mode 2), raised by yOffset.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    private static final int MODE_WRAP_CONTENT = 1;
    private static final int MODE_EXACTLY = 2;

    private int mode;
    private float yOffset;
    private final float lineHeight;
    private final float lineWidth;
    private List<Integer> colors = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<View> titleViews = new ArrayList<>();
    private int position;
    private float positionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        lineHeight = UIUtil.dip2px(context, 3);
        lineWidth = UIUtil.dip2px(context, 10);
    }

    /**
     * Any value is accepted here, and every value other than 1 and 2 draws as the full-tab-width
     * mode, while the library's setMode throws IllegalArgumentException for values outside its
     * three modes.
     */
    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
        invalidate();
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<View> titleViews) {
        this.titleViews = titleViews;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titleViews.isEmpty() || position >= titleViews.size()) {
            return;
        }
        RectF from = lineBounds(titleViews.get(position));
        RectF to = lineBounds(titleViews.get(Math.min(position + 1, titleViews.size() - 1)));
        float left = from.left + (to.left - from.left) * positionOffset;
        float right = from.right + (to.right - from.right) * positionOffset;
        float bottom = getHeight() - yOffset;
        // The colour is chosen per tab by position alone, with no blending during a scroll, while
        // the library blends this tab's colour toward the next tab's colour by positionOffset.
        paint.setColor(colors.isEmpty() ? 0xFF000000 : colors.get(position % colors.size()));
        canvas.drawRect(left, bottom - lineHeight, right, bottom, paint);
    }

    private RectF lineBounds(View title) {
        RectF content = contentBounds(title);
        if (mode == MODE_EXACTLY) {
            float center = content.centerX();
            return new RectF(center - lineWidth / 2, 0, center + lineWidth / 2, 0);
        }
        if (mode == MODE_WRAP_CONTENT) {
            return content;
        }
        float offset = parentLeft(title);
        return new RectF(title.getLeft() + offset, 0, title.getRight() + offset, 0);
    }

    private static float parentLeft(View title) {
        return title.getParent() instanceof View ? ((View) title.getParent()).getLeft() : 0;
    }

    /**
     * Bounds of what a tab shows (its text, centred, for a TextView), in this view's coordinates
     * (the tab row and the indicator share a parent).
     */
    static RectF contentBounds(View title) {
        float offset = parentLeft(title);
        float left = title.getLeft() + offset;
        float right = title.getRight() + offset;
        float top = title.getTop();
        float bottom = title.getBottom();
        if (!(title instanceof TextView)) {
            return new RectF(left, top, right, bottom);
        }
        TextView text = (TextView) title;
        float width = Math.min(text.getPaint().measureText(String.valueOf(text.getText())), right - left);
        Paint.FontMetrics metrics = text.getPaint().getFontMetrics();
        float height = metrics.bottom - metrics.top;
        float centerX = (left + right) / 2;
        float centerY = (top + bottom) / 2;
        return new RectF(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
    }
}

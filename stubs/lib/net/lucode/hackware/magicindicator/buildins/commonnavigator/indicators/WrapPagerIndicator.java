/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): WrapPagerIndicator.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * A filled round box behind the current tab's text (10dp wider and 6dp taller on each side).
 */
public class WrapPagerIndicator extends View implements IPagerIndicator {

    /**
     * Both paddings are fixed here; MagicIndicator's WrapPagerIndicator starts at the same 6dp and
     * 10dp but lets setVerticalPadding and setHorizontalPadding change them.
     */
    private final float verticalPadding;
    private final float horizontalPadding;
    private float roundRadius = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<View> titleViews = new ArrayList<>();
    private int position;
    private float positionOffset;

    public WrapPagerIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        verticalPadding = UIUtil.dip2px(context, 6);
        horizontalPadding = UIUtil.dip2px(context, 10);
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }

    public void setFillColor(int fillColor) {
        paint.setColor(fillColor);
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
        // Draws nothing for a position past the last tab, where MagicIndicator extrapolates a box
        // from the known tabs.
        if (titleViews.isEmpty() || position >= titleViews.size()) {
            return;
        }
        RectF from = LinePagerIndicator.contentBounds(titleViews.get(position));
        RectF to = LinePagerIndicator.contentBounds(titleViews.get(Math.min(position + 1, titleViews.size() - 1)));
        RectF box = new RectF(
                from.left + (to.left - from.left) * positionOffset - horizontalPadding,
                from.top + (to.top - from.top) * positionOffset - verticalPadding,
                from.right + (to.right - from.right) * positionOffset + horizontalPadding,
                from.bottom + (to.bottom - from.bottom) * positionOffset + verticalPadding);
        float radius = roundRadius < 0 ? box.height() / 2 : roundRadius;
        canvas.drawRoundRect(box, radius, radius, paint);
    }
}

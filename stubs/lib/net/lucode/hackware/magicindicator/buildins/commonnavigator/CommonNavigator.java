/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): CommonNavigator.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the adapter's tab views with the adapter's indicator drawn behind them. In adjust mode
 * the tabs share the width by getTitleWeight; otherwise they keep their own width and the row
 * scrolls so the current tab sits at scrollPivotX of the width.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {

    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private float scrollPivotX = 0.5f;
    private boolean attached;

    private HorizontalScrollView scrollView;
    private IPagerIndicator indicator;
    private final List<View> titleViews = new ArrayList<>();
    private int currentIndex;
    /** True from a drag's start until the pager is idle again: the indicator then follows the scroll. */
    private boolean dragging;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
        // After attaching, a mode change rebuilds the tabs at once here, while the library's
        // setAdjustMode only stores the flag.
        if (attached) {
            build();
        }
    }

    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        if (attached) {
            build();
        }
    }

    @Override
    public void onAttachToMagicIndicator() {
        attached = true;
        build();
    }

    private void build() {
        removeAllViews();
        titleViews.clear();
        scrollView = null;
        indicator = null;
        if (adapter == null) {
            return;
        }
        Context context = getContext();
        FrameLayout container = new FrameLayout(context);
        LinearLayout titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        indicator = adapter.getIndicator(context);
        if (indicator instanceof View) {
            container.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        container.addView(titleContainer, new LayoutParams(
                adjustMode ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        if (adjustMode) {
            addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            scrollView = new HorizontalScrollView(context);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setFillViewport(true);
            scrollView.addView(container, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(context, i);
            if (!(title instanceof View)) {
                continue;
            }
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, adapter.getTitleWeight(context, i))
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            titleContainer.addView((View) title, lp);
            titleViews.add((View) title);
        }
        if (indicator != null) {
            indicator.onPositionDataProvide(titleViews);
        }
        if (currentIndex >= titleViews.size()) {
            currentIndex = 0;
        }
        select(currentIndex);
    }

    /** Marks the tab at index as current, moves the indicator there and scrolls it into view. */
    private void select(int index) {
        int total = titleViews.size();
        for (int i = 0; i < total; i++) {
            IPagerTitleView title = (IPagerTitleView) titleViews.get(i);
            if (i == index) {
                title.onSelected(i, total);
            } else {
                title.onDeselected(i, total);
            }
        }
        if (!dragging && indicator != null) {
            indicator.onPageScrolled(index, 0, 0);
        }
        if (scrollView != null && index < total) {
            final View current = titleViews.get(index);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    int center = (current.getLeft() + current.getRight()) / 2;
                    scrollView.smoothScrollTo(center - (int) (scrollView.getWidth() * scrollPivotX), 0);
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll offsets reach the indicator only while a drag is in progress here. A
        // setCurrentItem call without a drag makes the indicator jump when select runs. The
        // library passes every scroll to the indicator.
        if (dragging && indicator != null && position < titleViews.size()) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (position < 0 || position >= titleViews.size()) {
            currentIndex = position < 0 ? 0 : position;
            return;
        }
        currentIndex = position;
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            dragging = true;
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            dragging = false;
            if (indicator != null && currentIndex < titleViews.size()) {
                indicator.onPageScrolled(currentIndex, 0, 0);
            }
        }
    }
}

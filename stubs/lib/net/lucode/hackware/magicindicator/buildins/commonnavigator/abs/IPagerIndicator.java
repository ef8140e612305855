/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): the indicator interface.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/**
 * The mark CommonNavigator draws under (or behind) the current tab (a View laid over the tab row).
 */
public interface IPagerIndicator {

    /** Draw at the tab of position, moved positionOffset (0..1) of the way to the next tab. */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /** The tab views, in order, whose bounds the indicator follows. */
    void onPositionDataProvide(List<View> titleViews);
}

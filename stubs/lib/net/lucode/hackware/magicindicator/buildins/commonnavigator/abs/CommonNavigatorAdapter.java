/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): CommonNavigatorAdapter.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/**
 * Supplies CommonNavigator's tabs and indicator.
 */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);

    /** Share of the width the tab at index takes in adjust mode. */
    public float getTitleWeight(Context context, int index) {
        return 1;
    }
}

/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): the tab title interface.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * A tab of CommonNavigator (a View); told when its page becomes or stops being the current one.
 */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}

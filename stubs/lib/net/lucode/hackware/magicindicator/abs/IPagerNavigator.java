/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): the navigator interface.
 */
package net.lucode.hackware.magicindicator.abs;

/**
 * What a MagicIndicator shows; it receives the bound ViewPager's page events.
 */
public interface IPagerNavigator {

    /** Called once the navigator is placed in its MagicIndicator. */
    void onAttachToMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}

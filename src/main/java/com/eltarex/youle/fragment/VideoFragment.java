/*
 * Hosts the video tab. A pager holds a following feed at index 0 and a recommended feed at index
 * 1, both HomeRecommendFragment pages, under an underlined tab strip, and it opens on the
 * recommended page. currentPage, kept by the pager listener, decides whether a tab tap switches
 * pages or refreshes the visible one. The three public methods let callers refresh or select a
 * page from outside.
 */
package com.eltarex.youle.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jzvd.JZVideoPlayer;

import com.eltarex.youle.R;
import com.eltarex.youle.adapter.FragAdapter;
import com.eltarex.youle.base.BasePageFragment;
import com.eltarex.youle.fragment.home.HomeRecommendFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class VideoFragment extends BasePageFragment {
    private static final String[] TAB_TITLES = new String[]{"关注", "推荐"};
    private List<String> titles = Arrays.asList(TAB_TITLES);
    /**
     * Starts at 1 to match setCurrentItem(1) in initFragments, so tapping the recommended tab
     * right after creation refreshes it.
     */
    private int currentPage = 1;
    MagicIndicator indicator;
    private ViewPager viewPager;
    FragAdapter adapter;

    /**
     * Left empty, since this fragment loads nothing itself.
     */
    @Override
    public void fetchData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        indicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        // The strip is bound to the pager before initFragments sets the adapter. Taps can only
        // reach the adapter later, and initFragments has run before the view is returned.
        setupIndicator();
        initFragments();
        return view;
    }

    private void initFragments() {
        List<Fragment> fragments = new ArrayList<>();
        HomeRecommendFragment fragment = new HomeRecommendFragment();
        Bundle bundle = new Bundle();
        // Both pages share the menu value "vedio" and differ only in "contenttypt": "attention" at
        // index 0 and "recommend" at index 1. The add order below fixes those indexes to match
        // TAB_TITLES.
        bundle.putString("menu", "vedio");
        bundle.putString("contenttypt", "attention");
        fragment.setArguments(bundle);
        HomeRecommendFragment rfragment = new HomeRecommendFragment();
        Bundle rbundle = new Bundle();
        rbundle.putString("menu", "vedio");
        rbundle.putString("contenttypt", "recommend");
        rfragment.setArguments(rbundle);
        fragments.add(fragment);
        fragments.add(rfragment);
        adapter = new FragAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Opens on the recommended page. The listener is attached only after this line, so this
        // first selection does not run onPageSelected.
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(HomeFragment.class.getSimpleName(), "" + state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(HomeFragment.class.getSimpleName(), "" + position);
            }

            @Override
            public void onPageSelected(int position) {
                // Stops any playing video when the page changes, then records the page for the
                // tab-tap and refresh checks.
                JZVideoPlayer.releaseAllVideos();
                currentPage = position;
                Log.d(HomeFragment.class.getSimpleName(), "" + position);
            }
        });
    }

    private void setupIndicator() {
        indicator.setBackgroundColor(getResources().getColor(R.color.white));
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setScrollPivotX(0.25f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                // Lifts the underline by 3dp, converted to pixels for the device's density.
                indicator.setYOffset(UIUtil.dip2px(context, 3.0));
                indicator.setColors(getResources().getColor(R.color.color_FFA015));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(context);
                titleView.setText(titles.get(index));
                titleView.setNormalColor(getResources().getColor(R.color.color_8a8a8a));
                titleView.setSelectedColor(getResources().getColor(R.color.color_FFA015));
                titleView.setTextSize(17);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // tapping the selected tab refreshes it, otherwise switch to it
                        if (currentPage == index) {
                            ((HomeRecommendFragment) adapter.getItem(index)).refresh();
                        } else {
                            // Switching pages runs onPageSelected, which updates currentPage, so a
                            // second tap on the same tab then refreshes it.
                            viewPager.setCurrentItem(index);
                        }

                    }
                });
                return titleView;
            }
        });
        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }


    /**
     * Refreshes the visible page only when it is not the following page; with two pages that means
     * index 1. Before the pager is built, adapter is null and the call does nothing.
     */
    public void refreshRecommendTab() {
        if (adapter != null && adapter.getItem(currentPage) != null && currentPage != 0) {
            ((HomeRecommendFragment) adapter.getItem(currentPage)).refresh();
        }
    }

    /**
     * Mirrors refreshRecommendTab: it refreshes only while the following page at index 0 is on
     * screen, and does nothing otherwise.
     */
    public void refreshAttentionTab() {
        if (adapter != null && adapter.getItem(currentPage) != null && currentPage == 0) {
            ((HomeRecommendFragment) adapter.getItem(currentPage)).refresh();
        }
    }

    /**
     * viewPager is null until onCreateView runs, so an early call is ignored. Otherwise it moves
     * to index 1, and a real page change there stops any playing video through onPageSelected.
     */
    public void selectRecommendTab(){
        if (viewPager != null){
            viewPager.setCurrentItem(1);
        }
    }
}

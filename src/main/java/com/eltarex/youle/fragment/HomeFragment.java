/*
 * Builds a ViewPager of six HomeRecommendFragment pages, one per CONTENT_TYPES entry, with a
 * MagicIndicator tab strip bound to it. onCreateView finds the views, sets up the indicator and
 * then creates the pages. Both parts share currentPage: the page listener keeps it in step with
 * the pager, and the tab clicks and the refresh methods read it. The public methods check adapter
 * or viewPager for null, so they do nothing before onCreateView has run.
 */
package com.eltarex.youle.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jzvd.JZVideoPlayer;

import com.eltarex.youle.R;
import com.eltarex.youle.adapter.FragAdapter;
import com.eltarex.youle.base.BasePageFragment;
import com.eltarex.youle.fragment.home.HomeRecommendFragment;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * The home tab: VideoFragment's pager with menu "index" and one HomeRecommendFragment page per
 * content type. Index 0 is "attention"; it opens on index 1, "recommend".
 */
public class HomeFragment extends BasePageFragment {
    /**
     * Entry i must match CONTENT_TYPES[i], because tab i is labelled from this array while page i
     * is built from that one, and getCount uses this array's length.
     */
    private static final String[] TAB_TITLES = new String[]{"关注", "推荐", "视频", "图片", "段子", "美女"};
    /**
     * The "contenttypt" argument of each page, in the order of TAB_TITLES.
     */
    private static final String[] CONTENT_TYPES = new String[]{"attention", "recommend", "vedio", "image", "funnyText", "prettyGirl"};
    /**
     * Starts at 1 because initFragments opens the pager on this value before its listener exists,
     * so no onPageSelected ever sets it for that first page.
     */
    private int currentPage = 1;
    MagicIndicator indicator;
    private ViewPager viewPager;
    /**
     * Holds the page fragments; the refresh calls cast getItem results to HomeRecommendFragment,
     * which holds because initFragments adds only that type.
     */
    FragAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        indicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        // The indicator is built before the pages exist; this works because its count comes from
        // TAB_TITLES, and its click listener reads adapter only when a tab is tapped.
        setupIndicator();
        initFragments();
        return view;
    }

    private void initFragments() {
        List<Fragment> fragments = new ArrayList<>();
        for (String contentType : CONTENT_TYPES) {
            HomeRecommendFragment fragment = new HomeRecommendFragment();
            Bundle bundle = new Bundle();
            bundle.putString("menu", "index");
            // The key is spelled contenttypt; the page fragment must read exactly this key to get
            // its type.
            bundle.putString("contenttypt", contentType);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        // Child fragment manager, because the pages live inside this fragment.
        adapter = new FragAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Set before the listener below is added, so this first selection fires no onPageSelected
        // and currentPage keeps its initial 1.
        viewPager.setCurrentItem(currentPage);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Releases any playing video whenever another page is selected.
                JZVideoPlayer.releaseAllVideos();
                currentPage = position;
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
                return TAB_TITLES.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                // 3 dp turned into pixels, for example 6 px at density 2.
                indicator.setYOffset(UIUtil.dip2px(context, 3.0));
                indicator.setColors(getResources().getColor(R.color.color_FFA015));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(context);
                titleView.setText(TAB_TITLES[index]);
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
                            viewPager.setCurrentItem(index);
                        }
                    }
                });
                return titleView;
            }
        });
        indicator.setNavigator(commonNavigator);
        // Binds the strip to the pager so its highlight follows swipes as well as taps.
        ViewPagerHelper.bind(indicator, viewPager);
    }

    /**
     * Refreshes the page shown unless it is the attention page (index 0).
     */
    public void refreshRecommendTab() {
        // With currentPage 0 nothing happens, so the attention page is refreshed only through
        // refreshAttentionTab.
        if (adapter != null && currentPage != 0) {
            ((HomeRecommendFragment) adapter.getItem(currentPage)).refresh();
        }
    }

    /**
     * Refreshes the attention page (index 0) if it is the page shown.
     */
    public void refreshAttentionTab() {
        // The mirror of refreshRecommendTab: for any currentPage, exactly one of the two acts once
        // adapter exists.
        if (adapter != null && currentPage == 0) {
            ((HomeRecommendFragment) adapter.getItem(currentPage)).refresh();
        }
    }

    public void selectRecommendTab() {
        // viewPager is null until onCreateView has run, so an early call does nothing.
        if (viewPager != null) {
            // If this changes the page, the listener from initFragments records 1 in currentPage
            // and releases videos.
            viewPager.setCurrentItem(1);
        }
    }
}

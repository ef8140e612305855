/*
 * Shows a user's fans and followed accounts as two tabs: a line-indicator tab strip above a pager
 * of two list fragments that differ only in their action argument. The user id and the starting
 * tab come from the intent. ViewPagerHelper keeps the strip in step with the pager. Tab titles and
 * fragments must stay in the same order, with index 0 for fans and index 1 for following.
 */
package com.eltarex.youle.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltarex.youle.R;
import com.eltarex.youle.adapter.FragAdapter;
import com.eltarex.youle.base.BaseActivity;
import com.eltarex.youle.fragment.HomeFragment;
import com.eltarex.youle.fragment.mine.AttentionAndFansFragment;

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

/**
 * 用户的关注与粉丝界面
 */
public class FocusAndFansActivity extends BaseActivity {

    private String userId;
    /**
     * Pager index to open on, read from the index extra. The default 0 is the fans tab and 1 is
     * the following tab.
     */
    private int initialIndex;
    TextView titleView;
    ViewPager viewPager;
    /**
     * The order must match the fragment order in initFragments, since tapping title i switches to
     * page i.
     */
    private static final String[] TITLES = new String[]{"粉丝", "关注"};
    private List<String> titles = Arrays.asList(TITLES);
    private RelativeLayout divider;

    /**
     * 初始化indicator
     */
    private void initIndicator() {
        // viewPager must already be assigned, because the title clicks and ViewPagerHelper.bind
        // use it; onCreate looks it up before calling this.
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode with a weight of 1.0 per title splits the strip width evenly between the two
        // tabs.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                indicator.setYOffset(UIUtil.dip2px(context, 3.0));
                indicator.setColors(getResources().getColor(R.color.color_FFA015));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(titles.get(index));
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.color_515151));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.color_FFA015));
                simplePagerTitleView.setTextSize(14);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title moves the pager to the same index, and the binding below
                        // then moves the indicator line.
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1.0f;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // The binding forwards pager scrolling and selection to the indicator, so swiping moves
        // the line as well.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void initFragments() {
        List<Fragment> fragments = new ArrayList<>();

        // Both fragments get the same user id and differ only in their action, attention or fans.
        Fragment attentionFragment = new AttentionAndFansFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("userid", userId);
        bundle1.putString("action", "attention");
        attentionFragment.setArguments(bundle1);

        Fragment fansFragment = new AttentionAndFansFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("userid", userId);
        bundle2.putString("action", "fans");
        fansFragment.setArguments(bundle2);

        // Fans is added first to match TITLES, so the fans fragment sits at index 0.
        fragments.add(fansFragment);
        fragments.add(attentionFragment);

        FragAdapter adapter = new FragAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(initialIndex);
        // The listener only logs the scroll state and positions, under the HomeFragment tag.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(HomeFragment.class.getSimpleName(), state + "");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(HomeFragment.class.getSimpleName(), position + "");
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(HomeFragment.class.getSimpleName(), position + "");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focus_and_fans);
        userId = getIntent().getStringExtra("userid");
        initialIndex = getIntent().getIntExtra("index", 0);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("关注与粉丝");
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        divider = (RelativeLayout) findViewById(R.id.diver);
        divider.setVisibility(View.GONE);
        // The indicator is set up before the pager gets its adapter. Its count comes from titles,
        // not from the adapter.
        initIndicator();
        initFragments();
    }
}

/*
 * Builds the profile tab. Its header shows the signed-in user's avatar, name, city and fan, follow
 * and like counts, or a sign-in row for guests, and sits above a two-tab pager of favourites and
 * comments. onCreateView binds the views, then builds the page fragments, the pager and the tab
 * strip in that order, since each step uses what the step before it made. onResume and
 * onHiddenChanged drive refreshes: loadUserInfo sends an encrypted request whose callback fills
 * the header, while showGuestInfo resets the header to zeros. currentPage is shared by the pager
 * listener and the tab taps to choose between switching and refreshing a page.
 */
package com.eltarex.youle.fragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.eltarex.youle.R;
import com.eltarex.youle.activity.FocusAndFansActivity;
import com.eltarex.youle.activity.MineActivity;
import com.eltarex.youle.adapter.FragAdapter;
import com.eltarex.youle.base.BasePageFragment;
import com.eltarex.youle.bean.UserInfoCriteria;
import com.eltarex.youle.bean.UserInfoEntity;
import com.eltarex.youle.bean.UserInfoResponse;
import com.eltarex.youle.fragment.mine.CollectAndPostFragment;
import com.eltarex.youle.fragment.mine.MineCommentFragment;
import com.eltarex.youle.net.api.ApiService;
import com.eltarex.youle.net.api.RetrofitClient;
import com.eltarex.youle.net.crypto.CryptoUtil;
import com.eltarex.youle.util.NetworkUtil;
import com.eltarex.youle.util.UserUtil;
import com.eltarex.youle.util.StringUtil;
import com.eltarex.youle.util.TimeUtil;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * The fragment is its own click listener, so one onClick switch serves the header, avatar,
 * sign-in, fans and follow views that onCreateView and updateLoginView register.
 */
public class MineFragment extends BasePageFragment implements View.OnClickListener {

    RelativeLayout headerLayout;
    MagicIndicator magicIndicator;
    FragAdapter adapter;
    private ViewPager viewPager;
    ImageView headerImage;
    TextView nameText;
    TextView greatCountText;
    TextView locationText;
    private LinearLayout loginLayout;
    private LinearLayout fansLayout;
    private LinearLayout focusLayout;
    private LinearLayout goodLayout;
    TextView fansCountText;
    TextView focusCountText;
    /**
     * Tab labels in page order. Index 0 labels the favourites page and index 1 the comments page
     * built in initFragments, so both lists must keep the same length and order.
     */
    private static final String[] TAB_TITLES = new String[]{"收藏", "评论"};
    private List<String> titles = Arrays.asList(TAB_TITLES);
    /**
     * Index of the page on screen, kept up to date by onPageSelected. It outlives view recreation,
     * so setupViewPager reopens the last page, and tab taps compare against it.
     */
    private int currentPage = 0;
    private List<Fragment> fragments;
    /**
     * Last user record from a successful loadUserInfo. It is null until one arrives, and in that
     * case initFragments passes "0" as each page's count.
     */
    UserInfoEntity userInfo;

    @Override
    public void fetchData() {
        loadUserInfo();
    }

    @Override
    public void onClick(View view) {
        // Every branch except the sign-in row checks login first. For a guest it opens sign-in and
        // returns without starting anything else.
        switch (view.getId()) {
            case R.id.fans_layout:
                if (!NetworkUtil.isLogin()) {
                    NetworkUtil.goLogin();
                    return;
                }
                Intent fansIntent = new Intent(getActivity(), FocusAndFansActivity.class);
                fansIntent.putExtra("userid", UserUtil.getUserId());
                // The index extra picks the list FocusAndFansActivity opens on: 0 when the fans
                // counter is tapped here, 1 when the follow counter is tapped below.
                fansIntent.putExtra("index", 0);
                startActivity(fansIntent);
                break;
            case R.id.focus_layout:
                if (!NetworkUtil.isLogin()) {
                    NetworkUtil.goLogin();
                    return;
                }

                Intent focusIntent = new Intent(getActivity(), FocusAndFansActivity.class);
                focusIntent.putExtra("userid", UserUtil.getUserId());
                focusIntent.putExtra("index", 1);
                startActivity(focusIntent);
                break;
            case R.id.header_layout:
                if (!NetworkUtil.isLogin()) {
                    NetworkUtil.goLogin();
                    return;
                }
                Intent personIntent = new Intent(getActivity(), MineActivity.class);
                // Opened for a result with request code 100. The header row and the avatar start
                // this same screen in the same way.
                startActivityForResult(personIntent, 100);
                break;
            case R.id.iv_header:

                if (!NetworkUtil.isLogin()) {
                    NetworkUtil.goLogin();
                    return;
                }
                Intent mineIntent = new Intent(getActivity(), MineActivity.class);
                startActivityForResult(mineIntent, 100);
                break;
            case R.id.login_layout:
                NetworkUtil.goLogin();
                break;
        }
    }

    /**
     * Shows either the profile header or the sign-in row, never both, based on login state. It
     * runs on each resume, so signing in or out elsewhere shows up when the tab returns.
     */
    private void updateLoginView() {
        if (NetworkUtil.isLogin()) {
            loginLayout.setVisibility(View.GONE);
            headerLayout.setVisibility(View.VISIBLE);

        } else {
            headerLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        }

        // Setting these again on every call does no harm, because a view holds a single click
        // listener and the last one set wins.
        loginLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        focusLayout.setOnClickListener(this);
    }

    /**
     * Creates fresh page fragments. Each gets arguments with menu "me", the list kind under
     * "contenttypt", the user id and a count string. The pager shows only what is added to
     * fragments, in the order added.
     */
    private void initFragments() {

        fragments = new ArrayList<>();

        CollectAndPostFragment favoriteFragment = new CollectAndPostFragment();
        Bundle fBundle = new Bundle();
        fBundle.putString("menu", "me");
        fBundle.putString("contenttypt", "collectList");
        // Example: before any profile has loaded, userInfo is null and the count is "0". If a
        // later rebuild follows a load whose collect count was "12", the page gets "12".
        fBundle.putString("count", null == userInfo ? "0" : userInfo.getCollectCnt());
        fBundle.putString("userid", UserUtil.getUserId());
        favoriteFragment.setArguments(fBundle);
        CollectAndPostFragment myVideoFragment = new CollectAndPostFragment();
        Bundle mvBundle = new Bundle();
        mvBundle.putString("menu", "me");
        mvBundle.putString("userid", UserUtil.getUserId());
        mvBundle.putString("contenttypt", "contentList");
        mvBundle.putString("count", null == userInfo ? "0" : userInfo.getContentCnt());
        myVideoFragment.setArguments(mvBundle);
        MineCommentFragment commentFragment = new MineCommentFragment();
        Bundle cBundle = new Bundle();
        cBundle.putString("menu", "me");
        cBundle.putString("contenttypt", "comment");
        cBundle.putString("count", null == userInfo ? "0" : userInfo.getCommnetCont());
        cBundle.putString("userid", UserUtil.getUserId());
        commentFragment.setArguments(cBundle);
        // The add order fixes the page indexes: favourites is 0 and comments is 1. The tab tap
        // handler relies on these indexes when it picks a page type.
        fragments.add(favoriteFragment);
        fragments.add(commentFragment);
    }

    private void setupViewPager() {
        // The child fragment manager ties the pages to this fragment rather than to the hosting
        // activity.
        adapter = new FragAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Restores the page recorded before the view was recreated, which is 0 on first creation.
        viewPager.setCurrentItem(currentPage);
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
                // Stops any playing video before the new page takes over. It then records the
                // page, so a later tap on that page's tab refreshes it instead of switching.
                JZVideoPlayer.releaseAllVideos();
                currentPage = position;
                Log.d(HomeFragment.class.getSimpleName(), "" + position);
            }
        });
    }

    /**
     * Builds the tab strip over the pager. It has one title per entry in titles and a rounded
     * white fill behind the selected title, and a tap either switches pages or refreshes the
     * current one.
     */
    private void setupIndicator() {
        magicIndicator.setBackgroundColor(getResources().getColor(R.color.color_F4F4F8));
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setScrollPivotX(0.25f);
        // Adjust mode together with the equal weight of 1.0 from getTitleWeight spreads the tabs
        // across the full width, so two tabs take half each.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                WrapPagerIndicator indicator = new WrapPagerIndicator(context);
                indicator.setRoundRadius(2);
                indicator.setFillColor(Color.parseColor("#ffffff"));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(context);
                titleView.setText(titles.get(index));
                titleView.setNormalColor(getResources().getColor(R.color.color_515151));
                titleView.setSelectedColor(getResources().getColor(R.color.color_FFA015));
                titleView.setTextSize(12);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // tapping the selected tab refreshes it, otherwise switch to it
                        if (currentPage == index) {
                            // The instanceof checks guard the casts, so if the page type at an
                            // index ever differs, a repeat tap does nothing instead of throwing.
                            if (index == 0) {
                                if (adapter.getItem(index) instanceof CollectAndPostFragment) {
                                    ((CollectAndPostFragment) adapter.getItem(index)).refresh();
                                }
                            } else {
                                if (adapter.getItem(index) instanceof MineCommentFragment) {
                                    ((MineCommentFragment) adapter.getItem(index)).refresh();
                                }
                            }

                        } else {
                            viewPager.setCurrentItem(index);
                        }

                    }
                });
                return titleView;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1.0f;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding makes the strip follow swipes on the pager, not only taps on titles.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Asks the server for the current user's profile asynchronously, and the views change later in
     * the callback. The criteria hold the current time, the type "userInfo" and the user id. They
     * are serialised to JSON, passed through CryptoUtil.encrypt and sent as the single form value
     * "data".
     */
    private void loadUserInfo() {
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        UserInfoCriteria requestInfo = new UserInfoCriteria();
        requestInfo.setCtime(TimeUtil.getCurrentTime());
        requestInfo.setType("userInfo");
        requestInfo.setUserid(UserUtil.getUserId());

        Map<String, String> params = new ArrayMap<>();
        Gson gson = new Gson();
        String gsonStr = gson.toJson(requestInfo);
        try {
            gsonStr = CryptoUtil.encrypt(gsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("data", gsonStr);
        Call<UserInfoResponse> call = apiService.getUserInfo(params);
        // Every call to loadUserInfo starts its own request. When onResume and onHiddenChanged
        // overlap, each callback applies its result in the order the responses arrive.
        call.enqueue(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                // With no body or user, or once the screen is gone, every view keeps what it
                // showed before.
                if (response.body() != null && response.body().getUser() != null && getActivity() != null) {
                    // Kept in the field so a later initFragments can seed the page counts from it.
                    userInfo = response.body().getUser();
                    // An empty field from the server leaves the earlier text in place instead of
                    // blanking it. Only the city behaves differently: when it is empty, the
                    // location label is hidden.
                    if (!StringUtil.isEmpty(userInfo.getNickName())) {
                        nameText.setText(userInfo.getNickName());
                    }
                    if (!StringUtil.isEmpty(userInfo.getCity())) {
                        locationText.setVisibility(View.VISIBLE);
                        locationText.setText(userInfo.getCity());
                    } else {
                        locationText.setVisibility(View.GONE);
                    }
                    if (!StringUtil.isEmpty(userInfo.getFansCnt())) {
                        fansCountText.setText(userInfo.getFansCnt());
                    }
                    if (!StringUtil.isEmpty(userInfo.getAttentionCnt())) {
                        focusCountText.setText(userInfo.getAttentionCnt());
                    }
                    if (!StringUtil.isEmpty(userInfo.getGreatCnt())) {
                        greatCountText.setText(userInfo.getGreatCnt());
                    }

                    if (!StringUtil.isEmpty(userInfo.getPhoneNumber())) {
                        // The phone number is written to the "spInfo" store under "phonenum" only
                        // when it is present, so an empty value is never stored.
                        UserUtil.put("spInfo", "phonenum", userInfo.getPhoneNumber());
                    }
                    // Loads the avatar cropped to a circle and shows the default round head until
                    // the image arrives. getActivity() is non-null here because the check above
                    // required it.
                    Glide.with(getActivity()).load(userInfo.getImg())
                            .placeholder(R.drawable.default_round_head)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .bitmapTransform(new CropCircleTransformation(Glide.get(getActivity()).getBitmapPool()))
                            .into(headerImage);
                    Logger.d("");

                }
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                // A failed request only logs, so the header keeps whatever it showed before.
                Logger.d("");
            }
        });


    }


    /**
     * Resets the header for a guest: default round avatar, zero like, fan and follow counts, and a
     * hidden location. The name text is not changed here.
     */
    private void showGuestInfo() {
        Glide.with(getActivity()).load(R.drawable.default_round_head)
                .placeholder(R.drawable.default_round_head)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .bitmapTransform(new CropCircleTransformation(Glide.get(getActivity()).getBitmapPool()))
                .into(headerImage);
        greatCountText.setText("0");
        fansCountText.setText("0");
        focusCountText.setText("0");
        locationText.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every view lookup must finish before the three setup calls at the end, which read
        // viewPager, magicIndicator and the fragments list.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText("我的");
        tvTitle.setTextColor(getResources().getColor(R.color.color_515151));
        fansLayout = (LinearLayout) view.findViewById(R.id.fans_layout);
        focusLayout = (LinearLayout) view.findViewById(R.id.focus_layout);
        goodLayout = (LinearLayout) view.findViewById(R.id.good_layout);
        headerLayout = (RelativeLayout) view.findViewById(R.id.header_layout);
        loginLayout = (LinearLayout) view.findViewById(R.id.login_layout);
        view.findViewById(R.id.btn_back).setVisibility(View.GONE);
        goodLayout.setOnClickListener(this);
        headerLayout.setOnClickListener(this);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        headerImage = (ImageView) view.findViewById(R.id.iv_header);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        fansCountText = (TextView) view.findViewById(R.id.funs_count);
        focusCountText = (TextView) view.findViewById(R.id.focus_count);
        greatCountText = (TextView) view.findViewById(R.id.great_count);
        locationText = (TextView) view.findViewById(R.id.tv_location);
        headerImage.setOnClickListener(this);
        // Order matters here: setupViewPager builds its adapter from the list made by
        // initFragments, and the tab taps wired in setupIndicator use that adapter.
        initFragments();
        setupViewPager();
        setupIndicator();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads the profile only when the tab becomes visible and a user is signed in. Hiding
        // the tab, or showing it to a guest, does nothing here.
        if (!hidden) {
            if (NetworkUtil.isLogin()) {
                loadUserInfo();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pages show the signed-in user's lists; they read this when they refresh on resume.
        for (Fragment page : fragments) {
            page.getArguments().putString("userid", UserUtil.getUserId());
        }
        // Login state may have changed while the tab was away, so the header choice and its
        // content are redone on each resume. A signed-in user gets a fresh request, and a guest
        // gets the zeroed header.
        updateLoginView();
        if (NetworkUtil.isLogin()) {
            loadUserInfo();
        } else {
            showGuestInfo();
        }

    }
}

/*
 * Shows another user's profile page. loadUserInfo fetches the profile, fills the header views, and
 * only after a non-null response builds the three-tab pager of posts, collections and comments.
 * initMagicIndicator binds a tab strip to that same ViewPager already in onCreate.
 * requestAttention sends follow, unfollow and follow-status requests and keeps attentionState in
 * step with the attention button's label. Each request serializes a criteria bean with Gson,
 * passes it through CryptoUtil.encrypt and sends it as the single "data" form entry. The pager
 * listener and the tab clicks share the adapter and currentPage fields.
 */
package com.eltarex.youle.activity;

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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.eltarex.youle.R;
import com.eltarex.youle.adapter.FragAdapter;
import com.eltarex.youle.base.BaseActivity;
import com.eltarex.youle.bean.AttentionCriteria;
import com.eltarex.youle.bean.AttentionResponse;
import com.eltarex.youle.bean.UserInfoCriteria;
import com.eltarex.youle.bean.UserInfoEntity;
import com.eltarex.youle.bean.UserInfoResponse;
import com.eltarex.youle.fragment.HomeFragment;
import com.eltarex.youle.fragment.mine.CollectAndPostFragment;
import com.eltarex.youle.fragment.mine.MineCommentFragment;
import com.eltarex.youle.net.api.ApiService;
import com.eltarex.youle.net.api.RetrofitClient;
import com.eltarex.youle.net.crypto.CryptoUtil;
import com.eltarex.youle.util.NetworkUtil;
import com.eltarex.youle.util.StringUtil;
import com.eltarex.youle.util.TimeUtil;
import com.eltarex.youle.util.ToastUtil;
import com.eltarex.youle.util.UserUtil;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 个人主页
 */

public class PersonalHomepageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Titles are shown in this order, which must match the order fragments are added in
     * initViewPager: index 0 is the contentList page, 1 the collectList page, 2 the comment page.
     */
    private static final String[] tabTitles = new String[]{"发帖",  "收藏", "评论"};
    /**
     * Profile owner's id from the "authorId" extra; it must be non-null because requestAttention
     * calls userId.equals on it.
     */
    String userId;
    TextView focusCountView;
    TextView fansCountView;
    TextView greatCountView;
    ImageView headerImage;
    TextView locationView;
    TextView titleView;
    TextView attentionButton;
    ImageView genderImage;
    private LinearLayout focusLayout;
    private LinearLayout fansLayout;
    private LinearLayout goodLayout;
    private List<String> tabList = Arrays.asList(tabTitles);
    /**
     * "1" means the viewed user is followed; any other value, including null before the first
     * response, counts as not followed, so a tap sends a follow request.
     */
    private String attentionState;
    /**
     * Updated by onPageSelected; a tab click compares against it to choose between refreshing the
     * page and switching to it.
     */
    private int currentPage=0;
    /**
     * Stays null until initViewPager runs from the user-info response, which is why the tab click
     * handler checks it.
     */
    FragAdapter adapter;
    private void requestAttention(final String action) {
        // When offline another user's profile shows as not followed so the button stays usable. The
        // disconnected tip is shown only for user clicks, not for the silent query made from
        // onCreate.
        if (!NetworkUtil.isNetworkAvailable() && !userId.equals(UserUtil.getUserId())) {
            attentionState = "0";
            attentionButton.setText(R.string.unattention);
            attentionButton.setVisibility(View.VISIBLE);
            if (!action.equals("queryAttention")) {
                NetworkUtil.showNetworkError();
            }
        } else {
            // On one's own profile no request is sent, and this method never makes the button
            // visible.
            if (!userId.equals(UserUtil.getUserId())) {
                ApiService apiService = RetrofitClient.createService(ApiService.class);
                AttentionCriteria attentionCriteria = new AttentionCriteria();
                attentionCriteria.setAction(action);
                attentionCriteria.setAttentionId(userId);
                attentionCriteria.setCtime(TimeUtil.getCurrentTime());
                attentionCriteria.setUserid(UserUtil.getUserId());
                // The server receives only one form field, "data", holding the encrypted JSON.
                Map<String, String> map = new ArrayMap<>();
                Gson gson = new Gson();

                String param = gson.toJson(attentionCriteria);
                try {
                    param = CryptoUtil.encrypt(param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                map.put("data", param);
                Call<AttentionResponse> call = apiService.getPersonalAttention(map);
                call.enqueue(new Callback<AttentionResponse>() {
                    @Override
                    public void onResponse(Call<AttentionResponse> call, Response<AttentionResponse> response) {
                        // A null body, as Retrofit returns for a non-2xx response, is ignored
                        // without changing the button.
                        AttentionResponse attentionResponse = response.body();
                        if (attentionResponse == null) {
                            return;
                        }
                        // Status 0 is treated as a rejection: the server's msg is shown and
                        // attentionState is left as it was.
                        if (attentionResponse.status == 0) {
                            ToastUtil.show(attentionResponse.msg);
                            return;
                        }
                        if (action.equals("attention")) {
                            attentionState = "1";
                            attentionButton.setText(R.string.attentioned);
                            ToastUtil.makeToast("关注成功").show();
                        } else if (action.equals("cancelAttention")) {
                            attentionState = "0";
                            attentionButton.setText(R.string.unattention);
                        } else if (action.equals("queryAttention")) {
                            // The raw server value is stored as is, but only "1" gives the
                            // followed label; any other value shows the unfollowed label.
                            attentionState = attentionResponse.getData().getAttention();
                            attentionButton.setVisibility(View.VISIBLE);
                            if ("1".equals(attentionResponse.getData().getAttention())) {
                                attentionButton.setText(R.string.attentioned);
                            } else {
                                attentionButton.setText(R.string.unattention);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AttentionResponse> call, Throwable t) {
                        // A network failure is only logged, so the button keeps its previous label
                        // and state.
                        Logger.d("");
                    }
                });
            }
        }
    }
    /**
     * Builds one fragment per tab, all with the same Bundle keys; only "contenttypt" differs
     * (contentList, collectList, comment), and each gets the profile owner's userId and a "count"
     * of "0".
     */
    private void initViewPager() {
        List<Fragment> fragments = new ArrayList<>();
        CollectAndPostFragment collectFragment=new CollectAndPostFragment();
        Bundle bundle1=new Bundle();
        bundle1.putString("menu","me");
        bundle1.putString("contenttypt","collectList");
        bundle1.putString("userid",userId);
        bundle1.putString("count","0");
        collectFragment.setArguments(bundle1);
        CollectAndPostFragment postFragment=new CollectAndPostFragment();
        Bundle bundle2=new Bundle();
        bundle2.putString("menu","me");
        bundle2.putString("contenttypt","contentList");
        bundle2.putString("userid",userId);
        bundle2.putString("count","0");
        postFragment.setArguments(bundle2);
        MineCommentFragment mineCommentFragment=new MineCommentFragment();
        Bundle bundle3=new Bundle();
        bundle3.putString("menu","me");
        bundle3.putString("contenttypt","comment");
        bundle3.putString("userid",userId);
        bundle3.putString("count","0");
        mineCommentFragment.setArguments(bundle3);
        // The add order sets the page indices: post list 0, collect list 1, comments 2, matching
        // tabTitles.
        fragments.add(postFragment);
        fragments.add(collectFragment);
        fragments.add(mineCommentFragment);
        adapter = new FragAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(HomeFragment.class.getSimpleName(),""+state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(HomeFragment.class.getSimpleName(),""+position);
            }

            @Override
            public void onPageSelected(int position) {
                // Stops any playing video when the user moves to another page, so a video from the
                // previous page does not keep playing.
                JZVideoPlayer.releaseAllVideos();
                // Recording the position here lets a tap on the already-selected tab be told apart
                // from a tap that switches pages.
                currentPage=position;
                Log.d(HomeFragment.class.getSimpleName(),""+position);
            }
        });
    }

    /**
     * Builds the tab strip from tabList and binds it to viewPager; it runs in onCreate, before the
     * pager has an adapter.
     */
    private void initMagicIndicator() {
        magicIndicator.setBackgroundColor(getResources().getColor(R.color.color_F4F4F8));
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.25f);
        // Adjust mode with a title weight of 1.0 splits the width equally, so each of the three
        // tabs gets one third.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabList == null ? 0 : tabList.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                WrapPagerIndicator indicator = new WrapPagerIndicator(context);
                indicator.setRoundRadius(2.0f);
                indicator.setFillColor(Color.parseColor("#ffffff"));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(tabList.get(index));
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.color_515151));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.color_FFA015));
                simplePagerTitleView.setTextSize(12);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the selected tab refreshes that page in place. Indices 0 and 1
                        // hold CollectAndPostFragment and index 2 holds MineCommentFragment, and
                        // the instanceof checks skip the refresh if the adapter is missing.
                        if (currentPage == index) {
                            if (index == 0||index==1) {
                                if (adapter != null && adapter.getItem(index) instanceof CollectAndPostFragment) {
                                    (( CollectAndPostFragment) adapter.getItem(index)).refresh();
                                }
                            } else {
                                if (adapter != null && adapter.getItem(index) instanceof MineCommentFragment) {
                                    MineCommentFragment fragment=(MineCommentFragment )adapter.getItem(index);
                                    fragment.refresh();
                                }
                            }
                        } else {
                            // Tapping any other tab switches the page, and onPageSelected then
                            // updates currentPage.
                            viewPager.setCurrentItem(index);
                        }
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
        // Binding keeps the indicator in step with swipes as well as with tab taps.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }
    private ViewPager viewPager;
    MagicIndicator magicIndicator;
    /**
     * Requests the profile of userId (type "userInfo") and, on a non-null body, fills the header
     * and then builds the pager.
     */
    private void loadUserInfo() {
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        UserInfoCriteria userInfoCriteria=new UserInfoCriteria();
        userInfoCriteria.setCtime(TimeUtil.getCurrentTime());
        userInfoCriteria.setType("userInfo");
        userInfoCriteria.setUserid(userId);
        Map<String,String > map=new ArrayMap<>();
        Gson gson=new Gson();
        String param=gson.toJson(userInfoCriteria);
        try {
            param= CryptoUtil.encrypt(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("data",param);
        Call<UserInfoResponse>call=apiService.getUserInfo(map);
        call.enqueue(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                UserInfoResponse userInfoResponse=response.body();
                // With a null body the header keeps its layout defaults and the pager is never
                // given an adapter.
                if(userInfoResponse!=null) {
                    UserInfoEntity userInfoEntity=userInfoResponse.getUser();
                    // The city row is hidden when no city is returned, so the layout collapses
                    // rather than showing an empty line.
                    if (!StringUtil.isEmpty(userInfoEntity.getCity())) {
                        locationView.setVisibility(View.VISIBLE);
                        locationView.setText(userInfoEntity.getCity());
                    } else {
                        locationView.setVisibility(View.GONE);
                    }
                    // Empty nickname or count values keep whatever text the view already had
                    // instead of blanking it.
                    if (!StringUtil.isEmpty(userInfoEntity.getNickName())) {
                        titleView.setText(userInfoEntity.getNickName());
                    }

                    if (!StringUtil.isEmpty(userInfoEntity.getFansCnt())) {
                        fansCountView.setText(userInfoEntity.getFansCnt());
                    }
                    if (!StringUtil.isEmpty(userInfoEntity.getAttentionCnt())) {
                        focusCountView.setText(userInfoEntity.getAttentionCnt());
                    }
                    if (!StringUtil.isEmpty(userInfoEntity.getGreatCnt())){
                        greatCountView.setText(userInfoEntity.getGreatCnt());
                    }
                    // An empty sex value hides the icon; the two recognised values pick icon_male
                    // or icon_female, and any other value leaves the icon untouched.
                    if(StringUtil.isEmpty(userInfoEntity.getSex())){
                        genderImage.setVisibility(View.GONE);
                    }else if("男".equals(userInfoEntity.getSex())){
                        genderImage.setVisibility(View.VISIBLE);
                        genderImage.setImageResource(R.drawable.icon_male);
                    }else if("女".equals(userInfoEntity.getSex())){
                        genderImage.setVisibility(View.VISIBLE);
                        genderImage.setImageResource(R.drawable.icon_female);
                    }
                    // Loads the avatar cropped to a circle, with the round default head shown
                    // until it arrives.
                    Glide.with(PersonalHomepageActivity.this)
                            .load(userInfoEntity.getImg())
                            .placeholder(R.drawable.default_round_head)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .bitmapTransform(new CropCircleTransformation(Glide.get(PersonalHomepageActivity.this).getBitmapPool()))
                            .into(headerImage);
                    // The three counts are written to the "spInfo" preferences before
                    // initViewPager creates the fragments.
                    UserUtil.put("spInfo","collectcnt",userInfoEntity.getCollectCnt());
                    UserUtil.put("spInfo","contentcnt",userInfoEntity.getContentCnt());
                    UserUtil.put("spInfo","commentcnt",userInfoEntity.getCommnetCont());
                    // Building the pager here rather than in onCreate means the fragments are
                    // created only after the profile has loaded.
                    initViewPager();
                }
            }
            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {

            }
        });
    }
    @Override
    public void onClick(View view) {
        // Fans open FocusAndFansActivity at index 0 and follows at index 1, both for the viewed
        // user.
        switch (view.getId()) {
            case R.id.fans_layout:
                Intent fansIntent = new Intent(this, FocusAndFansActivity.class);
                fansIntent.putExtra("userid", userId);
                fansIntent.putExtra("index", 0);
                startActivity(fansIntent);
                break;
            case R.id.focus_layout:
                Intent intent = new Intent(this, FocusAndFansActivity.class);
                intent.putExtra("userid", userId);
                intent.putExtra("index", 1);
                startActivity(intent);
                break;
            case R.id.tv_attention:
                // When the user is not followed, a tap follows at once; when followed ("1"), a
                // confirmation dialog must be accepted before cancelAttention is sent.
                if (!"1".equals(attentionState)) {
                    requestAttention("attention");
                    return;
                }
                new MaterialDialog.Builder(this)
                        .content(R.string.cancel_attention, true)
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                requestAttention("cancelAttention");
                            }
                        })
                        .show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_homepage);
        // Views must be looked up before loadUserInfo and requestAttention run, because their
        // callbacks write to these fields.
        userId=getIntent().getStringExtra("authorId");
        attentionButton=(TextView)findViewById(R.id.tv_attention);
        titleView=(TextView)findViewById(R.id.tv_title);
        headerImage=(ImageView)findViewById(R.id.iv_header);
        fansCountView=(TextView)findViewById(R.id.funs_count);
        focusCountView=(TextView)findViewById(R.id.focus_count);
        greatCountView=(TextView)findViewById(R.id.great_count);
        locationView=(TextView)findViewById(R.id.tv_location);
        fansLayout=(LinearLayout)findViewById(R.id.fans_layout);
        focusLayout=(LinearLayout)findViewById(R.id.focus_layout);
        goodLayout=(LinearLayout)findViewById(R.id.good_layout);
        genderImage=(ImageView)findViewById(R.id.iv_gender);
        fansLayout.setOnClickListener(this);
        focusLayout.setOnClickListener(this);
        goodLayout.setOnClickListener(this);
        attentionButton.setOnClickListener(this);
        viewPager=(ViewPager)findViewById(R.id.viewpager);
        magicIndicator=(MagicIndicator)findViewById(R.id.magic_indicator);
        // Both requests start asynchronously and can finish in any order; each callback only
        // touches its own views.
        loadUserInfo();
        requestAttention("queryAttention");
        initMagicIndicator();
    }
}

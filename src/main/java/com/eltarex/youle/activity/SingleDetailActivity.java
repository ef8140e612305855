/*
 * Shows one piece of content fetched by id, with an author header, a follow toggle and a share
 * button. onCreate reads the "contentId" extra, finds the views and calls loadDetail. When the
 * encrypted detail request returns data, the entity is stored in a field, a one-page ViewPager is
 * built around a DetailFragment that holds it, and bindEntity fills the header. For non-ad
 * content, bindEntity starts the follow-state query and the works and fans count request, and
 * installs the follow button's listener, which sends a follow or unfollow through updateAttention.
 * Video playback is released on page selection and on pause, and is given the first chance at the
 * back key.
 */
package com.eltarex.youle.activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Intent;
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
import com.orhanobut.logger.Logger;
import com.eltarex.youle.R;
import com.eltarex.youle.adapter.FragAdapter;
import com.eltarex.youle.base.BaseActivity;
import com.eltarex.youle.bean.AttentionCriteria;
import com.eltarex.youle.bean.AttentionResponse;
import com.eltarex.youle.bean.DataDetailCriteria;
import com.eltarex.youle.bean.DataDetailResponse;
import com.eltarex.youle.bean.DataListEntity;
import com.eltarex.youle.bean.QueryPersonalCountCriteria;
import com.eltarex.youle.bean.QueryPersonalCountEntity;
import com.eltarex.youle.bean.QueryPersonalCountResponse;
import com.eltarex.youle.fragment.DetailFragment;
import com.eltarex.youle.net.api.ApiService;
import com.eltarex.youle.net.api.RetrofitClient;
import com.eltarex.youle.net.crypto.CryptoUtil;
import com.eltarex.youle.util.NetworkUtil;
import com.eltarex.youle.util.ShareUtil;
import com.eltarex.youle.util.TimeUtil;
import com.eltarex.youle.util.ToastUtil;
import com.eltarex.youle.util.UserUtil;
import com.eltarex.youle.util.WindowUtil;
import com.jaeger.library.StatusBarUtil;
import com.yinglan.keyboard.HideUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class SingleDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView attentionView;
    private ImageView headerImage, moreButton;
    private TextView infoView;
    private TextView nameView;
    private TextView titleView;
    private LinearLayout infoLayout;
    private ViewPager viewPager;

    /**
     * Read from the "contentId" extra, with a capital I.
     */
    private String contentId;
    /**
     * Null until loadDetail succeeds; openHomepage and the share case check it, so taps before the
     * detail arrives do nothing.
     */
    DataListEntity entity;

    /**
     * action is "queryAttention", "attention" or "cancelAttention" in this file. Without network
     * the entity is marked unfollowed and the button shows the unfollow text at once. The network
     * error is shown only for user-started actions, so the query made while binding stays silent.
     */
    private void updateAttention(final DataListEntity entity, final String action) {
        if (!NetworkUtil.isNetworkAvailable()) {
            entity.setIsAttention("0");
            attentionView.setText(R.string.unattention);
            attentionView.setVisibility(View.VISIBLE);
            if (!action.equals("queryAttention")) {
                NetworkUtil.showNetworkError();
            }
        } else {
            ApiService api = RetrofitClient.createService(ApiService.class);
            AttentionCriteria criteria = new AttentionCriteria();
            criteria.setAction(action);
            criteria.setAttentionId(entity.getAuthorId());
            criteria.setCtime(TimeUtil.getCurrentTime());
            criteria.setUserid(UserUtil.getUserId());
            Map<String, String> params = new ArrayMap<>();
            String json = new Gson().toJson(criteria);
            // The request body is sent encrypted in the "data" field
            try {
                json = CryptoUtil.encrypt(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.put("data", json);

            api.getPersonalAttention(params).enqueue(new Callback<AttentionResponse>() {
                @Override
                public void onResponse(Call<AttentionResponse> call, Response<AttentionResponse> response) {
                    AttentionResponse res = response.body();
                    // A null body or a failed call leaves the entity and the button as they were.
                    if (res != null) {
                        // Status 0 shows the server's message and changes nothing.
                        if (res.status==0) {
                            ToastUtil.show(res.msg);
                        }else {
                            // The server's flag is applied only for queryAttention. Follow and
                            // cancel set "1" or "0" from the action itself, so a successful
                            // "attention" always ends with "1" and the followed text.
                            String isAttention = res.getData().getAttention();
                            if (action.equals("attention")) {
                                entity.setIsAttention("1");
                                attentionView.setText(R.string.attentioned);
                                ToastUtil.makeToast("关注成功").show();
                            } else if (action.equals("cancelAttention")) {
                                entity.setIsAttention("0");
                                attentionView.setText(R.string.unattention);
                            } else if (action.equals("queryAttention")) {
                                // For a query, the button becomes visible only after the answer
                                // arrives. The offline branch also shows it.
                                attentionView.setVisibility(View.VISIBLE);
                                entity.setIsAttention(isAttention);
                                if ("1".equals(entity.getIsAttention())) {
                                    attentionView.setText(R.string.attentioned);
                                } else {
                                    attentionView.setText(R.string.unattention);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<AttentionResponse> call, Throwable t) {
                    Logger.d("");
                }
            });
        }
    }

    /**
     * Asks for the content count and fan count with type "fansAndContent". The userid sent is the
     * author's id, not the signed-in user's.
     */
    private void loadPersonalCount(DataListEntity entity) {
        ApiService api = RetrofitClient.createService(ApiService.class);
        QueryPersonalCountCriteria criteria = new QueryPersonalCountCriteria();
        criteria.setType("fansAndContent");
        criteria.setUserid(entity.getAuthorId());
        criteria.setCtime(TimeUtil.getCurrentTime());
        Map<String, String> params = new ArrayMap<>();
        String json = new Gson().toJson(criteria);
        try {
            json = CryptoUtil.encrypt(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("data", json);

        api.getPersonalCount(params).enqueue(new Callback<QueryPersonalCountResponse>() {
            @Override
            public void onResponse(Call<QueryPersonalCountResponse> call, Response<QueryPersonalCountResponse> response) {
                QueryPersonalCountResponse res = response.body();
                if (res != null) {
                    QueryPersonalCountEntity countEntity = res.getData();
                    // Joins the two counts with fixed suffixes: for example, 12 works and 340 fans
                    // gives "12作品340粉丝".
                    infoView.setText(countEntity.getContentCnt() + "作品" + countEntity.getFansCnt() + "粉丝");
                }
            }

            // A failure leaves the earlier text in infoView.
            @Override
            public void onFailure(Call<QueryPersonalCountResponse> call, Throwable t) {
            }
        });
    }

    /**
     * The pager holds exactly one DetailFragment, which receives the entity under "entity" in its
     * arguments. The entity field must be set before this runs, as loadDetail does.
     */
    private void setupViewPager() {
        List<Fragment> fragList = new ArrayList<>();

        Fragment fragment = new DetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("entity", entity);
        fragment.setArguments(bundle);

        fragList.add(fragment);

        FragAdapter adapter = new FragAdapter(getSupportFragmentManager(), fragList);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(SingleDetailActivity.class.getSimpleName(), state + "");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(SingleDetailActivity.class.getSimpleName(), position + "");
            }

            @Override
            public void onPageSelected(int position) {
                // With a single page, this re-binds the same stored entity and stops any playing
                // video.
                bindEntity(entity);
                JZVideoPlayer.releaseAllVideos();
                Log.d(SingleDetailActivity.class.getSimpleName(), position + "");
            }
        });
    }

    /**
     * Opens the author's homepage with the "authorId" extra. It does nothing until the detail has
     * loaded.
     */
    private void openHomepage() {
        if (entity == null) {
            return;
        }
        Intent intent = new Intent(this, PersonalHomepageActivity.class);
        intent.putExtra("authorId", entity.getAuthorId());
        startActivity(intent);
    }

    /**
     * The detail request carries the device uuid and the content id taken from the intent.
     */
    private void loadDetail() {
        ApiService api = RetrofitClient.createService(ApiService.class);
        DataDetailCriteria criteria = new DataDetailCriteria();
        criteria.setUuid(NetworkUtil.getUuid());
        criteria.setContentId(contentId);
        Map<String, String> params = new ArrayMap<>();
        String json = new Gson().toJson(criteria);
        try {
            json = CryptoUtil.encrypt(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("data", json);

        api.getContentDetail(params).enqueue(new Callback<DataDetailResponse>() {
            @Override
            public void onResponse(Call<DataDetailResponse> call, Response<DataDetailResponse> response) {
                // Only a body with non-null data continues. The field must be assigned before
                // setupViewPager, because the fragment's arguments are built from it.
                if (response.body() != null && response.body().getData() != null) {
                    entity = response.body().getData();
                    setupViewPager();
                    bindEntity(entity);
                    updateAttention(entity, "queryAttention");
                    loadPersonalCount(entity);
                }
            }

            // On failure nothing is shown and the pager stays without an adapter.
            @Override
            public void onFailure(Call<DataDetailResponse> call, Throwable t) {

            }
        });
    }

    /**
     * For an entity with ad data, only the title is shown: the author header, follow button, share
     * button and counts are hidden and no requests start. Otherwise the author views are shown and
     * filled, and the follow-state and count requests are sent.
     */
    public void bindEntity(DataListEntity entity) {
        if (entity.getAdEntity() != null) {
            titleView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.GONE);
            headerImage.setVisibility(View.GONE);
            attentionView.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            infoView.setVisibility(View.GONE);
        } else {
            updateAttention(entity, "queryAttention");
            loadPersonalCount(entity);
            titleView.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
            headerImage.setVisibility(View.VISIBLE);
            attentionView.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.VISIBLE);
            nameView.setText(entity.getNickName());

            // Loads the author icon with full disk caching, center-cropped and cut to a circle
            // using Glide's bitmap pool, and shows the default round head until it arrives.
            Glide.with(this).load(entity.getAuthorIcon()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().bitmapTransform(new CropCircleTransformation(Glide.get(this).getBitmapPool())).placeholder(R.drawable.default_round_head).into(headerImage);

            // Replaces the activity-wide listener that onCreate set on this button. The follow
            // state is read from the entity at tap time: "1" asks for confirmation before sending
            // cancelAttention, and anything else sends attention right away.
            attentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("1".equals(entity.getIsAttention())) {
                        new MaterialDialog.Builder(SingleDetailActivity.this)
                                .content(R.string.cancel_attention, true)
                                .positiveText(R.string.confirm)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        updateAttention(entity, "cancelAttention");
                                    }
                                })
                                .show();
                    } else {
                        updateAttention(entity, "attention");
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs only when JZVideoPlayer.backPress() returns false. Otherwise the back press is
        // consumed here.
        if (!JZVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    /**
     * tv_attention is also registered with this listener in onCreate but has no case here, so a
     * tap before bindEntity installs its own listener does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_layout:
                openHomepage();
                break;
            case R.id.iv_header:
                openHomepage();
                break;
            case R.id.btn_more:
                if (entity != null) {
                    // Sharing needs the loaded entity and is skipped while it is null.
                    ShareUtil.share(this, entity);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_detail);
        // Colors the status bar white with zero alpha before the shared window setup.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        WindowUtil.setStatusBar(this);
        HideUtil.init(this);
        contentId = getIntent().getStringExtra("contentId");
        // The back icon finishes directly and skips the video handling in onBackPressed.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        moreButton = (ImageView) findViewById(R.id.btn_more);
        headerImage = (ImageView) findViewById(R.id.iv_header);
        nameView = (TextView) findViewById(R.id.tv_name);
        infoView = (TextView) findViewById(R.id.tv_info);
        attentionView = (TextView) findViewById(R.id.tv_attention);
        infoLayout = (LinearLayout) findViewById(R.id.info_layout);
        titleView = (TextView) findViewById(R.id.tv_title);

        infoLayout.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        attentionView.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        HideUtil.init(this, viewPager);

        // The rest of the screen is filled in only when the loadDetail request returns.
        loadDetail();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any playing video when the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }
}

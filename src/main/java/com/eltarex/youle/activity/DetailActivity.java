/*
 * Shows a swipeable pager of the entries held in DataCache, opening at the index from the intent,
 * with an author header above it. Each page change stores the new index in position, rebinds the
 * header through bindEntity and stops all video playback. bindEntity fires two asynchronous
 * requests, follow state and author counts, and both callbacks check that their entry is still the
 * shown one before touching the header. Share and homepage actions use list.get(position). Leaving
 * sets result 1002, both from the back button and from a back press the video player does not
 * consume.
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
import cn.jzvd.JZUtils;
import cn.jzvd.JZUserAction;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.JZMediaManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.eltarex.youle.R;
import com.eltarex.youle.cache.DataCache;
import com.eltarex.youle.adapter.FragAdapter;
import com.eltarex.youle.base.BaseActivity;
import com.eltarex.youle.bean.AttentionCriteria;
import com.eltarex.youle.bean.AttentionResponse;
import com.eltarex.youle.bean.DataListEntity;
import com.eltarex.youle.bean.QueryPersonalCountCriteria;
import com.eltarex.youle.bean.QueryPersonalCountEntity;
import com.eltarex.youle.bean.QueryPersonalCountResponse;
import com.eltarex.youle.fragment.DetailFragment;
import com.eltarex.youle.fragment.ad.AdDetailFragment;
import com.eltarex.youle.net.crypto.CryptoUtil;
import com.eltarex.youle.net.api.ApiService;
import com.eltarex.youle.net.api.RetrofitClient;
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

/**
 * 稿件详情的界面
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    /**
     * Index of the page now shown. onPageSelected writes it, and the staleness checks in the
     * callbacks, sharing and the homepage link read it.
     */
    private int position;
    /**
     * Taken from DataCache in onCreate. When it is null, initViewPager finishes the activity and
     * onCreate binds no header.
     */
    private ArrayList<DataListEntity> list;
    private ImageView moreButton;
    private ImageView headerImage;
    private TextView nameView;
    private TextView infoView;
    private TextView attentionView;
    /**
     * Read from the showkey extra. Only the DetailFragment of the starting page receives it as its
     * show argument.
     */
    private boolean showKey;
    private LinearLayout infoLayout;
    private TextView titleView;
    private String from;

    /**
     *
     * @param entity 关注或取消关注实体
     */
    private void updateAttention(final DataListEntity entity , final String action) {
        // Offline, the entry is marked not followed and the button shows the unfollowed label. The
        // network error toast is skipped for queryAttention, so opening a page without a
        // connection shows no message.
        if (!NetworkUtil.isNetworkAvailable()) {
            entity.setIsAttention("0");
            attentionView.setText(R.string.unattention);
            attentionView.setVisibility(View.VISIBLE);

            if (!action.equals("queryAttention")) {
                NetworkUtil.showNetworkError();
            }

        } else {
            // Online, the request carries the author id as attentionId, the current time and the
            // signed-in user id. It is serialised with Gson and sent as the single data field.
            ApiService apiService = RetrofitClient.createService(ApiService.class);
            AttentionCriteria criteria = new AttentionCriteria();
            criteria.setAction(action);
            criteria.setAttentionId(entity.getAuthorId());
            criteria.setCtime(TimeUtil.getCurrentTime());
            criteria.setUserid(UserUtil.getUserId());

            Map<String, String> map = new ArrayMap<>();
            String dataJson = new Gson().toJson(criteria);

            // 加密
            try {
                // If encryption throws, the stack trace is printed and dataJson keeps the plain
                // JSON, which is then sent as it is.
                dataJson = CryptoUtil.encrypt(dataJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            map.put("data", dataJson);

            apiService.getPersonalAttention(map).enqueue(new Callback<AttentionResponse>() {
                @Override
                public void onResponse(Call<AttentionResponse> call, Response<AttentionResponse> resp) {

                    AttentionResponse response = resp.body();

                    // A null body leaves the entry and the button unchanged, as does a transport
                    // failure in onFailure.
                    if (response != null) {
                        // Status 0 means the server refused the action. Its message is shown and
                        // nothing else changes.
                        if (response.status == 0) {
                            ToastUtil.show(response.msg);

                        } else {
                            String attentionValue = response.getData().getAttention();
                            // 关注成功
                            if (action.equals("attention")) {
                                entity.setIsAttention("1");
                                attentionView.setText(R.string.attentioned);
                                ToastUtil.makeToast("关注成功").show();
                                // 取消成功
                            } else if (action.equals("cancelAttention")) {
                                entity.setIsAttention("0");
                                attentionView.setText(R.string.unattention);
                                // 查询关注状态
                            } else if (action.equals("queryAttention") && entity == list.get(position)) {
                                attentionView.setVisibility(View.VISIBLE);
                                entity.setIsAttention(attentionValue);
                                // Any value other than "1", including null, shows the unfollowed
                                // label.
                                if ("1".equals(entity.getIsAttention())) {
                                    attentionView.setText(R.string.attentioned);
                                } else {
                                    attentionView.setText(R.string.unattention);
                                }
                            }

                        }
                    }
                }

                // Transport failures are ignored, so the button keeps whatever it showed before.
                @Override
                public void onFailure(Call<AttentionResponse> call, Throwable t) {
                }
            });
        }
    }

    /**
     * 查询个人相关数量，其中包括他的作品的数量及粉丝的数量
     */
    private void loadPersonalCount(final DataListEntity entity) {
        // Requests the author's content and fan counts with type fansAndContent, encrypted the
        // same way as updateAttention. No network check is made first.
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        QueryPersonalCountCriteria criteria = new QueryPersonalCountCriteria();
        criteria.setType("fansAndContent");
        criteria.setUserid(entity.getAuthorId());
        criteria.setCtime(TimeUtil.getCurrentTime());

        Map<String, String> map = new ArrayMap<>();
        String dataJson = new Gson().toJson(criteria);

        // 加密
        try {
            dataJson = CryptoUtil.encrypt(dataJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("data", dataJson);

        apiService.getPersonalCount(map).enqueue(new Callback<QueryPersonalCountResponse>() {
            @Override
            public void onResponse(Call<QueryPersonalCountResponse> call, Response<QueryPersonalCountResponse> resp) {
                final QueryPersonalCountResponse response = resp.body();
                // A late answer for a page swiped away leaves the shown author's counts.
                if (response != null && entity == list.get(position)) {

                    QueryPersonalCountEntity countEntity = response.getData();

                    // With 12 works and 30 fans the text reads 12作品30粉丝.
                    infoView.setText(countEntity.getContentCnt() + "作品" + countEntity.getFansCnt() + "粉丝");
                }
            }

            @Override
            public void onFailure(Call<QueryPersonalCountResponse> call, Throwable t) {
            }
        });
    }

    private void initViewPager() {
        // One fragment is built per entry, in list order, so pager index i matches list index i;
        // onPageSelected and bindEntity rely on this.
        List<Fragment> fragments = new ArrayList<>();

        // 防止出现闪退
        if (list == null) {
            this.finish();
            return;
        }

        for (int i = 0 ; i<list.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", i);
            Fragment fragment;
            if(list.get(i).getAdEntity() != null){ // 广告
                fragment = new AdDetailFragment();
            }else{ // 正常数据
                fragment = new DetailFragment();
                // Only the page the screen opened on gets the show flag, so the other pages
                // receive no show argument.
                if(showKey && position == i) {// 需要自动弹出键盘
                    bundle.putBoolean("show", showKey);
                }
            }

            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        FragAdapter adapter = new FragAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // The initial page is set before the listener below is attached, so onPageSelected does
        // not fire for it. onCreate binds that entry itself.
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(DetailActivity.class.getSimpleName(), state + "");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(DetailActivity.class.getSimpleName(), position + "");


            }

            @Override
            public void onPageSelected(int position) {
                // The parameter hides the field, hence DetailActivity.this. The field is updated
                // before bindEntity so that the staleness checks in the callbacks compare against
                // the new page.
                DetailActivity.this.position = position;
                bindEntity(list.get(position));
                // Releasing all videos stops any playback started on the page just left.
                JZVideoPlayer.releaseAllVideos();
                Log.d(DetailActivity.class.getSimpleName(), position + "");
            }
        });

    }

    /**
     * 打开个人主页
     */
    private void openPersonalHomepage() {
        // Opens the homepage of the shown page's author, passed as the authorId extra.
        Intent intent = new Intent(DetailActivity.this , PersonalHomepageActivity.class);
        intent.putExtra("authorId" , list.get(position).getAuthorId());
        startActivity(intent);
    }

    /**
     * Refreshes the header for one entry. onCreate calls it for the first page and onPageSelected
     * for each later one. Ad entries show only the title view; normal entries show the author row
     * and trigger the follow and count queries.
     */
    public void bindEntity(final DataListEntity entity) {
        if (entity.getAdEntity() != null) { // 如果是广告
            titleView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.GONE);
            headerImage.setVisibility(View.GONE);
            attentionView.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            infoView.setVisibility(View.GONE);
        } else { // 如果做正常的数据
            // 查询关注状态
            updateAttention(entity, "queryAttention");
            // 查询用户信息，其中包括内容及粉丝的数量
            loadPersonalCount(entity);

            titleView.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
            headerImage.setVisibility(View.VISIBLE);
            // The follow button is shown at once. The query result at most changes its label, and
            // offline updateAttention sets it to the unfollowed label.
            attentionView.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.VISIBLE);

            nameView.setText(entity.getNickName());

            // The avatar is cached on disk in all forms, cropped to a circle, and shows the
            // default round head until it has loaded.
            Glide.with(this)
                    .load(entity.getAuthorIcon())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .bitmapTransform(new CropCircleTransformation(Glide.get(this).getBitmapPool()))
                    .placeholder(R.drawable.default_round_head)
                    .into(headerImage);

            // This listener replaces the one set in onCreate and captures this entry, so each
            // rebind points the button at the new page's author.
            attentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unfollowing asks for confirmation first; following is sent at once.
                    if ("1".equals(entity.getIsAttention())) {
                        new MaterialDialog.Builder(DetailActivity.this)
                                .content(R.string.cancel_attention , true)
                                .positiveText(R.string.confirm)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // 进行取消关注的用户的提交
                                        updateAttention(entity , "cancelAttention");

                                    }
                                })
                        .show();
                    } else {
                        // 进行关注的提交
                        updateAttention(entity , "attention");
                    }
                }
            });

        }
    }


    @Override
    public void onBackPressed() {
        // When the first-floor player is playing the current data source and a second-floor player
        // exists, the back press first leaves that second screen and resumes playback in the
        // first-floor player.
        if (JZVideoPlayerManager.getFirstFloor() != null && JZUtils.dataSourceObjectsContainsUri(JZVideoPlayerManager.getFirstFloor().dataSourceObjects, JZMediaManager.getCurrentDataSource())) {
            JZVideoPlayer player = JZVideoPlayerManager.getSecondFloor();
            if (player != null) {
                // Leaving fullscreen consumes the back press, so the activity stays open.
                if (player.currentScreen != JZVideoPlayer.SCREEN_WINDOW_TINY) {
                    player.onEvent(JZUserAction.ON_QUIT_FULLSCREEN);
                    JZVideoPlayerManager.getFirstFloor().playOnThisJzvd();
                    return;
                }
                // Leaving the tiny window does not consume the press; control falls through to the
                // check below.
                player.onEvent(JZUserAction.ON_QUIT_TINYSCREEN);
                JZVideoPlayerManager.getFirstFloor().playOnThisJzvd();
            }
        }
        // The result 1002 is set and the screen closed only when JZVideoPlayer.backPress() reports
        // that it did not handle the press. The code 1002 matches the one the back button sets in
        // onCreate.
        if(!JZVideoPlayer.backPress()){
            setResult(1002);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // The avatar and the info row both open the author's homepage. The attention button has no
        // case here because bindEntity gives it its own listener.
        switch (view.getId()) {
            case R.id.iv_header:
                openPersonalHomepage();
                break;
            case R.id.info_layout:
                openPersonalHomepage();
                break;
            case R.id.btn_more:
                // 分享
                ShareUtil.share(DetailActivity.this, list.get(position));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // 沉浸状态栏
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        WindowUtil.setStatusBar(this);

        // 键盘控制器
        HideUtil.init(this);

        from = getIntent().getStringExtra("from");
        position = getIntent().getIntExtra("position", -1);
        // The entries come from the DataCache singleton, not from the intent. The position extra
        // is an index into that list.
        list = DataCache.getInstance().getDataList();
        showKey = getIntent().getBooleanExtra("showkey", false);

        // The back button sets the same result 1002 as a back press, but it skips the video
        // player's back handling.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(1002);
                DetailActivity.this.finish();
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

        // 点击事件
        infoLayout.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        attentionView.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // 键盘
        HideUtil.init(this, viewPager);

        // initViewPager finishes the activity when the list is null, and the guard below skips
        // binding in that case.
        initViewPager();
        if (list != null) {
            bindEntity(list.get(position));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops every video when the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

}

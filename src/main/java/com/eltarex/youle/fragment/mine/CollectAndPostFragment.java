/*
 * Shows one user's posts or collected posts as a paged list under a count header, picked by the
 * "contenttypt" argument. onCreateView reads the arguments and builds the views, and fetchData
 * then creates the adapter and refresh listener before calling refresh(). refresh() starts the
 * count request and a first-page ("down") request, and scrolling to the end asks for more ("up")
 * using the last row's ptime as the cursor. dataList holds the rows that paging and the click
 * handlers read. After the first refresh, needsRefresh makes each onResume reload. A detail screen
 * that returns 1002 replaces the rows with DataCache's list.
 */
package com.eltarex.youle.fragment.mine;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.eltarex.youle.R;
import com.eltarex.youle.activity.PersonalHomepageActivity;
import com.eltarex.youle.activity.SimpleSampleActivity;
import com.eltarex.youle.activity.SingleDetailActivity;
import com.eltarex.youle.adapter.MultipleItemQuickAdapter;
import com.eltarex.youle.base.BasePageFragment;
import com.eltarex.youle.bean.DataListEntity;
import com.eltarex.youle.bean.DataListResponse;
import com.eltarex.youle.bean.PersonalCenterPostListCriteria;
import com.eltarex.youle.bean.QueryPersonalCountCriteria;
import com.eltarex.youle.bean.QueryPersonalCountResponse;
import com.eltarex.youle.cache.DataCache;
import com.eltarex.youle.net.api.ApiService;
import com.eltarex.youle.net.api.RetrofitClient;
import com.eltarex.youle.net.crypto.CryptoUtil;
import com.eltarex.youle.util.NetworkUtil;
import com.eltarex.youle.util.ShareUtil;
import com.eltarex.youle.util.TimeUtil;
import com.eltarex.youle.util.UserUtil;
import com.eltarex.youle.util.WrapContentLinearLayoutManager;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收藏和发帖
 */

public class CollectAndPostFragment extends BasePageFragment {



    /**
     * Id of the user whose list is shown. It is re-read from the arguments on every refresh, and
     * it is sent as authorId for the list and as userid for the count.
     */
    private String userId;
    /**
     * Created in setupList. It is a field only so the instance outlives that method.
     */
    WrapContentLinearLayoutManager layoutManager;

    private RecyclerView recyclerView;
    private MultipleItemQuickAdapter adapter;
    /**
     * Rows shown below the header. loadPosts reads its last ptime as the paging cursor, and the
     * click handlers index it by position.
     */
    List<DataListEntity> dataList = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;

    private View headerView;
    private View emptyView;
    private TextView tipText;

    /**
     * True when the shown user is the logged-in user. Only in that case does a missing login
     * switch the list to the login prompt.
     */
    private boolean isSelf = false;
    private String contentType;
    /**
     * Set by the first refresh(), so every later onResume reloads both the count and the first
     * page.
     */
    private boolean needsRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_collect_and_post, container, false);
        // Both count requests match the "contenttypt" value only against "contentList" and
        // "collectList". Any other value leaves the header at its empty text and is treated as
        // posts when the list is empty.
        contentType = getArguments().getString("contenttypt");
        menu = getArguments().getString("menu");
        userId = getArguments().getString("userid");
        // UserUtil.getUserId() is the receiver of equals, so it must return non-null here or this
        // line throws.
        isSelf = UserUtil.getUserId().equals(userId);


        recyclerView = (RecyclerView) v.findViewById(R.id.rv_list);


        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeColors(Color.rgb(255, 166, 21));


        // Inflated once against the list's parent for its layout params, without attaching. It is
        // reused as the empty view for every case, and only tipText changes.
        emptyView = getLayoutInflater().inflate(R.layout.unlogin_view, (ViewGroup) recyclerView.getParent(), false);
        tipText = (TextView) emptyView.findViewById(R.id.tip_text);

        // Stops video when a row holding a player scrolls off the list.
        this.recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Rows without a player, such as the header or picture rows, return null and are
                // skipped.
                JZVideoPlayerStandard videoPlayerStandard = (JZVideoPlayerStandard)view.findViewById(R.id.videoplayer);
                if(videoPlayerStandard != null){

                     Logger.d("-------------",videoPlayerStandard.currentState+"");
                    // Only the playing, error and auto-complete states lead to a release, and only
                    // in portrait; in landscape a detached row is left alone.
                    if (videoPlayerStandard.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING || videoPlayerStandard.currentState == JZVideoPlayer.CURRENT_STATE_ERROR || videoPlayerStandard.currentState == JZVideoPlayer.CURRENT_STATE_AUTO_COMPLETE) {
                        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            //竖屏
                            videoPlayerStandard.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                            // This releases every player, not just the one in the detached row.
                            JZVideoPlayer.releaseAllVideos();
                        }
                    }

                }

            }
        });

        return v;
    }

    /**
     * Order matters: setupList creates the adapter that refresh() then uses.
     */
    @Override
    public void fetchData() {
        // 设置列表数据
        setupList();
        // 设置刷新
        setupRefresh();
        refresh();
    }

    @Override
    public void reloadData() {
        // Unlike refresh(), this path sets the login layout by resource id, so the shared
        // emptyView and its tip text are not used here.
        super.reloadData();
        // 如果未登录则显示未-登录页面,其他加载数据
        if(!NetworkUtil.isLogin() && isSelf){
            adapter.setEnableLoadMore(false);
            adapter.setEmptyView(R.layout.unlogin_view);
            refreshLayout.setRefreshing(false);
        }else{
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(needsRefresh){
            refresh();
        }
    }

    /**
     * Does nothing until onCreateView has set refreshLayout. userId and isSelf are re-read because
     * the login state may have changed since the last call. The count and list requests run side
     * by side.
     */
    public void refresh(){
        if(refreshLayout != null){
            userId = getArguments().getString("userid");
            isSelf = UserUtil.getUserId().equals(userId);
            loadPostCount();
            needsRefresh = true;
            refreshLayout.setRefreshing(true);
            if (!NetworkUtil.isLogin() && isSelf) {
                adapter.setEnableLoadMore(false);
                tipText.setText("登录后您的内容才能保留哦...");
                // Rows are dropped so that a logged-out viewer sees none of their earlier content.
                dataList.clear();
                adapter.setEmptyView(emptyView);
                refreshLayout.setRefreshing(false);
            }else{
                // Load more stays off until the first page arrives and loadPosts decides from its
                // size.
                adapter.setEnableLoadMore(false);
                loadPosts("down");
            }
        }
    }

    private void setupList() {
        // Starts with no data; rows arrive through setNewData in loadPosts.
        adapter = new MultipleItemQuickAdapter(getActivity(), null);

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, recyclerView);

         layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The count header is created once. loadPostCount later writes the real number into
        // countView.
        headerView = getLayoutInflater().inflate(R.layout.mine_header, (ViewGroup) recyclerView.getParent(), false);
        countView = (TextView) headerView.findViewById(R.id.tv_count);
        if ("contentList".equals(contentType)) {
            countView.setText(String.format("%s篇发帖", 0));
        } else if ("collectList".equals(contentType)) {
            countView.setText(String.format("%s篇收藏", 0));
        }
        adapter.addHeaderView(headerView);


        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Each clickable child of a row routes to a screen or action for the row at
                // position.
                switch (view.getId()){
                    case  R.id.iv_header:
                    case  R.id.tv_name:
                        // 跳转到他的界面
                        Intent intentToPersonal = new Intent(getContext(), PersonalHomepageActivity.class);
                        intentToPersonal.putExtra("authorId",dataList.get(position).getAuthorId());
                        startActivity(intentToPersonal);
                        break;
                    case R.id.iv_gif:
                        // 放大观看gif
                        Intent intent = new Intent(getContext(), SimpleSampleActivity.class);
                        intent.putExtra("url", dataList.get(position).getUrl());
                        startActivity(intent);
                        break;
                    case R.id.iv_picture:
                        // 放大观看图片
                        Intent intentPic = new Intent(getContext(), SimpleSampleActivity.class);
                        intentPic.putExtra("url",dataList.get(position).getUrl());
                        startActivity(intentPic);
                        break;

                    case R.id.share_layout:
                        // 分享
                        ShareUtil.share(getContext(),dataList.get(position));

                        break;

                    case R.id.bottom_layout:
                    case R.id.header_layout:
                    case R.id.tv_piece:
                        Intent intentToSingle = new Intent(getContext(), SingleDetailActivity.class);
                        intentToSingle.putExtra("contentId",dataList.get(position).getContenId());
                        // Request code 1001 pairs with the check in onActivityResult.
                        startActivityForResult(intentToSingle,1001);
                        break;

                    case   R.id.comment_layout:
                        // 跳转到评论
                        Intent intentToComment = new Intent(getContext(), SingleDetailActivity.class);
                        intentToComment.putExtra("contentId",dataList.get(position).getContenId());
                        // The same detail screen as above, opened with the extra showkey set to
                        // true.
                        intentToComment.putExtra("showkey",true);
                        startActivityForResult(intentToComment,1001);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void setupRefresh() {

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    /**
     * Scrolling to the end fetches the page after the last loaded row.
     */
    private  void  loadMore(){
        loadPosts("up");
    }

    private String menu;
    TextView countView;

    /**
     * Builds the query, turns it into JSON, encrypts it and posts it as the single form field
     * "data". loadType "down" asks for the first page with an empty dataTime, and "up" asks for
     * the page after the last loaded row.
     */
    private void loadPosts(final  String loadType){

        ApiService apiService = RetrofitClient.createService(ApiService.class);

        // 这里是加载个人的数据从个人中心 个人主页走
        PersonalCenterPostListCriteria  criteria = new PersonalCenterPostListCriteria();


        criteria.setCtime(TimeUtil.getCurrentTime());
        // userid is always the viewer's own id, while authorId is the user whose list is shown.
        criteria.setUserid(UserUtil.getUserId()); // 一定是自己的id
        criteria.setAuthorId(userId);
        criteria.setType(contentType);

        // Example: with 20 rows loaded, "up" sends the ptime of dataList.get(19). With no rows,
        // even "up" sends an empty dataTime.
        if(loadType.equals("up") && dataList != null && dataList.size()!=0){
            criteria.setDataTime(dataList.get(dataList.size()-1).getPtime());
        }else{
            criteria.setDataTime("");
        }
        Map<String, String> map = new ArrayMap<>();

        Gson gson = new Gson();
        String str = gson.toJson(criteria);
        // If encryption throws, str keeps the plain JSON and that is what gets sent.
        try {
            str = CryptoUtil.encrypt(str);
        }catch (Exception  e){
            e.printStackTrace();
        }

        map.put("data",str);

        Call<DataListResponse> call = apiService.getPersonalInfoData(map);

        // Retrofit on Android runs these callbacks on the main thread, so they can touch views
        // directly.
        call.enqueue(new Callback<DataListResponse>() {
            @Override
            public void onResponse(Call<DataListResponse> call, Response<DataListResponse> response) {
                // The spinner stops for both load types, whether or not a body came back.
                refreshLayout.setRefreshing(false);
                DataListResponse dataListResponse = response.body();
                // With no body, the failure view replaces the list only when nothing is loaded
                // yet; rows already shown stay, and a page asked for is marked as failed.
                if(dataListResponse == null){
                    if((dataList == null || dataList.size() ==0) && getContext() != null){
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.load_fail_view,null);
                        adapter.setEmptyView(view);
                    }else{
                        adapter.loadMoreFail();
                    }
                }else{
                    List<DataListEntity> data  = dataListResponse.getData();
                    if(loadType.equals("down")){
                        // An empty first page drops the rows shown and picks its tip from
                        // contentType and isSelf. The early return skips the page-size check, so
                        // load more stays off as refresh() left it.
                        if(data == null || data.size() == 0){
                            dataList.clear();
                            if(contentType.equals("collectList")){
                                if(isSelf){
                                    tipText.setText("看到自己喜欢的帖子，要记得收藏哦！");
                                }else{
                                    tipText.setText("TA没有收藏任何帖子");
                                }

                            }else{
                                if(isSelf){
                                    tipText.setText("内测期间\n该功能目前仅对部分受邀用户开放，敬请期待！");
                                }else{
                                    tipText.setText("创作需要灵感，TA还在酝酿中");
                                }

                            }
                            adapter.setEmptyView(emptyView);
                            return;
                        }
                        // A non-empty first page replaces all rows and lets paging start again.
                        dataList.clear();
                        dataList.addAll(0,data);

                        adapter.setNewData(dataList);
                        adapter.notifyDataSetChanged();
                        adapter.setEnableLoadMore(true);
                    }else{
                        // A later page that comes back empty marks the end of the list.
                        if(data == null || data.size()==0){
                            adapter.loadMoreEnd(false);
                        }else{
                            adapter.addData(data);
                            adapter.loadMoreComplete();
                        }

                    }

                    // Ten is taken as a full page. Example: 7 rows ends load more, and 10 rows
                    // turns it back on. An empty "up" page reaches loadMoreEnd again here.
                    if(data == null || data.size()<10){
                        adapter.loadMoreEnd(false);
                    }else{
                        adapter.setEnableLoadMore(true);
                        adapter.loadMoreComplete();
                    }

                    Logger.d("");
                }

            }

            @Override
            public void onFailure(Call<DataListResponse> call, Throwable t) {
                 Logger.d("");
                // After a failed first page, load more is turned back on so the user can retry by
                // scrolling. A failed later page shows the adapter's retry state.
                if(loadType.equals("down")){
                    refreshLayout.setRefreshing(false);
                    adapter.setEnableLoadMore(true);
                }else{
                    adapter.loadMoreFail();
                }

            }
        });
    }

    /**
     * 1002 from the detail screen means DataCache's list replaces the rows. dataList then points
     * to that list, so later paging reads its cursor from it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1001 && resultCode == 1002){
            dataList = DataCache.getInstance().getDataList();
            adapter.setNewData(dataList);
        }
    }

    /**
     * Maps contentList to contentCount and collectList to collectCount. For any other value the
     * type is left unset. The query asks about the shown user and is sent as plain JSON without
     * the CryptoUtil step.
     */
    private void loadPostCount(){
        ApiService apiService = RetrofitClient.createService(ApiService.class);

        QueryPersonalCountCriteria  criteria = new QueryPersonalCountCriteria();
        if ("contentList".equals(contentType)) {
            criteria.setType("contentCount");
        } else if("collectList".equals(contentType)){
            criteria.setType("collectCount");
        }
        criteria.setUserid(userId);
        criteria.setCtime(TimeUtil.getCurrentTime());
        Map<String, String> map = new ArrayMap<>();
        Gson gson = new Gson();
        String str = gson.toJson(criteria);
        map.put("data",str);
        Call<QueryPersonalCountResponse> call = apiService.getPersonalCount(map);
        call.enqueue(new Callback<QueryPersonalCountResponse>() {
            @Override
            public void onResponse(Call<QueryPersonalCountResponse> call, Response<QueryPersonalCountResponse> response) {

                QueryPersonalCountResponse dResponse = response.body();
                if(dResponse != null){
                    // The header is shown only once a count body has arrived.
                    countView.setVisibility(View.VISIBLE);
                    if ("contentList".equals(contentType)) {
                        countView.setText(String.format("%s篇发帖", dResponse.getData().getCount()));
                    } else if ("collectList".equals(contentType)) {
                        countView.setText(String.format("%s篇收藏", dResponse.getData().getCount()));
                    }

                }
            }

            // On failure the header keeps its earlier text.
            @Override
            public void onFailure(Call<QueryPersonalCountResponse> call, Throwable t) {

            }
        });
    }
}

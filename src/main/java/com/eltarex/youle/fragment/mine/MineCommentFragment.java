/*
 * Shows a user's comments as a paged list under a comment-count header. onCreateView reads the
 * "userid" argument, and fetchData then builds the adapter and refresh listener before calling
 * refresh(). refresh() starts an encrypted count request and an encrypted first-page ("down")
 * request. Scrolling to the end asks for more ("up") using the last comment's time as the cursor.
 * commentList holds the loaded rows, and needsRefresh makes each onResume after the first refresh
 * reload.
 */
package com.eltarex.youle.fragment.mine;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.eltarex.youle.R;
import com.eltarex.youle.adapter.MineCommentAdapter;
import com.eltarex.youle.base.BasePageFragment;
import com.eltarex.youle.bean.CommentsCriteria;
import com.eltarex.youle.bean.PersonalCenterCommentListEntity;
import com.eltarex.youle.bean.PersonalCenterCommentListResponse;
import com.eltarex.youle.bean.QueryPersonalCountCriteria;
import com.eltarex.youle.bean.QueryPersonalCountResponse;
import com.eltarex.youle.net.api.ApiService;
import com.eltarex.youle.net.api.RetrofitClient;
import com.eltarex.youle.net.crypto.CryptoUtil;
import com.eltarex.youle.util.NetworkUtil;
import com.eltarex.youle.util.StringUtil;
import com.eltarex.youle.util.TimeUtil;
import com.eltarex.youle.util.UserUtil;
import com.eltarex.youle.util.WrapContentLinearLayoutManager;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的评论
 */

public class MineCommentFragment extends BasePageFragment {


    /**
     * Id of the user whose comments are shown. It is re-read on every refresh, and if it is empty
     * the list query falls back to the viewer's own id.
     */
    private String userId;

    private RecyclerView recyclerView;
    private MineCommentAdapter adapter;
    /**
     * Loaded comments. loadComments reads the commentTime of the last one as the paging cursor.
     */
    List<PersonalCenterCommentListEntity> commentList = new ArrayList<>();

    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private TextView tipText;

    private boolean isSelf = false;
    /**
     * Set by the first refresh(), so every later onResume reloads the count and the first page.
     */
    private boolean needsRefresh = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View  view= inflater.inflate(R.layout.fragment_mine_comment,container,false);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeColors(Color.rgb(255, 166, 21));

        Bundle  bundle = getArguments();
        userId = bundle.getString("userid");
        // UserUtil.getUserId() is the receiver of equals, so it must not return null here.
        isSelf = UserUtil.getUserId().equals(userId);

        // Reused as the empty view for the login prompt and for the no-comments tips; only tipText
        // changes.
        emptyView = getLayoutInflater().inflate(R.layout.unlogin_view, (ViewGroup) recyclerView.getParent(), false);
        tipText = (TextView)emptyView.findViewById(R.id.tip_text);

        return view;
    }

    @Override
    public void fetchData() {
        setupList();
        // 设置刷新
        setupRefresh();
        refresh();
    }

    @Override
    public void reloadData() {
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
     * Skipped until onCreateView has set refreshLayout. The count and list requests are sent
     * independently, and load more stays off until the first page decides it.
     */
    public void refresh(){
        if(refreshLayout != null){
            userId = getArguments().getString("userid");
            isSelf = UserUtil.getUserId().equals(userId);
            loadCommentCount();
            needsRefresh = true;
            refreshLayout.setRefreshing(true);
            if (!NetworkUtil.isLogin() && isSelf) {
                adapter.setEnableLoadMore(false);
                refreshLayout.setRefreshing(false);
                tipText.setText("登录后您的内容才能保留哦...");
                // Rows are dropped so that a logged-out viewer sees no earlier comments.
                commentList.clear();
                adapter.setEmptyView(emptyView);
            }else{
                adapter.setEnableLoadMore(false);
                loadComments("down");
            }
        }
    }

    private void setupList() {
        adapter = new MineCommentAdapter(getActivity(), null);

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, recyclerView);

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The header starts at zero, and loadCommentCount overwrites it when a body arrives.
        View headerView = getLayoutInflater().inflate(R.layout.mine_header, (ViewGroup) recyclerView.getParent(), false);
        countView = (TextView) headerView.findViewById(R.id.tv_count);
        countView.setText(String.format("%s篇评论", 0));
        adapter.addHeaderView(headerView);



    }

    private void setupRefresh() {

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    private  void  loadMore(){
        loadComments("up");
    }
    TextView countView;

    /**
     * Builds the query, turns it into JSON, encrypts it and posts it as the form field "data".
     * "down" sends an empty dataTime, and "up" sends the time of the last loaded comment.
     */
    private void loadComments(final  String loadType){

        ApiService apiService = RetrofitClient.createService(ApiService.class);

        // 这里是加载个人的数据从个人中心 个人主页走
        CommentsCriteria criteria = new CommentsCriteria();
        criteria.setCtime(TimeUtil.getCurrentTime());
        criteria.setUserid(UserUtil.getUserId());
        // An empty userId, as StringUtil judges it, means the viewer's own comments are queried.
        if(!StringUtil.isEmpty(userId)){
            criteria.setQueryUserId(userId);
        }else{
            criteria.setQueryUserId(UserUtil.getUserId());
        }

        // Example: with 15 comments loaded, "up" sends commentList.get(14)'s commentTime. With
        // none loaded, an empty dataTime is sent.
        if(loadType.equals("up") && commentList != null && commentList.size()!=0){
            criteria.setDataTime(commentList.get(commentList.size()-1).getCommentTime());
        }else{
            criteria.setDataTime("");
        }

        Map<String,String> map = new ArrayMap<>();

        Gson gson = new Gson();
        String cstring = gson.toJson(criteria);
        try {
            // If encryption throws, the plain JSON is sent unchanged.
            cstring = CryptoUtil.encrypt(cstring);
        }catch (Exception  e){
            e.printStackTrace();
        }
        map.put("data",cstring);

        Call<PersonalCenterCommentListResponse> call = apiService.getPersonalCommentList(map);

        call.enqueue(new Callback<PersonalCenterCommentListResponse>() {
            @Override
            public void onResponse(Call<PersonalCenterCommentListResponse> call, Response<PersonalCenterCommentListResponse> response) {
                refreshLayout.setRefreshing(false);
                PersonalCenterCommentListResponse commentListResponse = response.body();
                // With no body, the failure view is shown only when no comments are loaded yet;
                // otherwise a page asked for is marked as failed.
                if(commentListResponse == null){
                    if((commentList == null || commentList.size() ==0) && getContext() != null){
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.load_fail_view,null);
                        adapter.setEmptyView(view);
                    }else{
                        adapter.loadMoreFail();
                    }

                }else{
                    List<PersonalCenterCommentListEntity> data  = commentListResponse.getData();
                    if(loadType.equals("down")){
                        // The rows are cleared before the emptiness check, so an empty first page
                        // also drops the comments shown before.
                        commentList.clear();
                        if(data == null || data.size() == 0){
                            // The empty-list tip differs for the viewer's own page and for another
                            // user's page.
                            if(isSelf){
                                tipText.setText("光看不发言，把妹没有钱");
                            }else{
                                tipText.setText("这家伙很懒，一个字都没有留下");
                            }

                            adapter.setEmptyView(emptyView);
                            return;
                        }
                        commentList.addAll(0,data);

                        adapter.setNewData(commentList);
                        adapter.notifyDataSetChanged();
                        // Ten rows count as a full page. Example: 9 rows ends load more, and 10
                        // keeps it on for the next page.
                        if(data.size()<10){
                            adapter.loadMoreEnd();
                        }else{
                            adapter.setEnableLoadMore(true);
                            adapter.loadMoreComplete();
                        }
                    }else{
                        // Later pages get no size check: a short page leaves load more on, and
                        // only an empty page ends it.
                        if(data == null || data.size()==0){
                            adapter.loadMoreEnd(false);
                        }else{
                            adapter.addData(data);
                            adapter.loadMoreComplete();
                        }

                    }
                    Logger.d("");
                }

            }

            @Override
            public void onFailure(Call<PersonalCenterCommentListResponse> call, Throwable t) {
                Logger.d("");
                // After a failed first page, load more is turned back on so that scrolling can
                // retry. A failed later page shows the adapter's retry state.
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
     * Asks for the shown user's comment count, encrypted the same way as the list query.
     */
    private void loadCommentCount(){
        ApiService apiService = RetrofitClient.createService(ApiService.class);

        QueryPersonalCountCriteria  criteria = new QueryPersonalCountCriteria();
        criteria.setType("commentCount");
        criteria.setUserid(userId);
        criteria.setCtime(TimeUtil.getCurrentTime());
        Map<String, String> map = new ArrayMap<>();
        Gson gson = new Gson();
        String str = gson.toJson(criteria);
        try {
            str = CryptoUtil.encrypt(str);
        }catch (Exception  e){
            e.printStackTrace();
        }
        map.put("data",str);
        Call<QueryPersonalCountResponse> call = apiService.getPersonalCount(map);
        call.enqueue(new Callback<QueryPersonalCountResponse>() {
            @Override
            public void onResponse(Call<QueryPersonalCountResponse> call, Response<QueryPersonalCountResponse> response) {

                QueryPersonalCountResponse dResponse = response.body();
                if(dResponse != null){
                    countView.setVisibility(View.VISIBLE);
                    // The header becomes visible with the count only once a body has arrived.
                    countView.setText(String.format("%s篇评论", dResponse.getData().getCount()));
                }
            }

            // On failure the header keeps its last text.
            @Override
            public void onFailure(Call<QueryPersonalCountResponse> call, Throwable t) {

            }
        });
    }
}

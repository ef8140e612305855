/*
 * Shows a paged list of users that the user from the "userid" argument follows ("attention") or is
 * followed by ("fans"), chosen by the "action" argument. Both fetchData and pull-to-refresh go
 * through refresh, which reloads from the first page (mode 1). The adapter's load-more callback
 * goes through loadMore, which requests the page after the last loaded item (mode 0). loadData and
 * changeAttention both send encrypted Gson JSON criteria under the "data" key through Retrofit. A
 * successful follow or unfollow reloads the whole list. dataList is shared between the adapter and
 * the click handlers.
 */
package com.eltarex.youle.fragment.mine;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.eltarex.youle.R;
import com.eltarex.youle.activity.PersonalHomepageActivity;
import com.eltarex.youle.adapter.FansAndFocusAdapter;
import com.eltarex.youle.base.BasePageFragment;
import com.eltarex.youle.bean.AttentionAndFansEntity;
import com.eltarex.youle.bean.AttentionCriteria;
import com.eltarex.youle.bean.AttentionResponse;
import com.eltarex.youle.bean.AttentionandFansListResponse;
import com.eltarex.youle.bean.PersonalCenterListCriteria;
import com.eltarex.youle.net.crypto.CryptoUtil;
import com.eltarex.youle.net.api.ApiService;
import com.eltarex.youle.net.api.RetrofitClient;
import com.eltarex.youle.util.WrapContentLinearLayoutManager;
import com.eltarex.youle.util.NetworkUtil;
import com.eltarex.youle.util.UserUtil;
import com.eltarex.youle.util.TimeUtil;
import com.eltarex.youle.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttentionAndFansFragment extends BasePageFragment {

    private FansAndFocusAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Backing list handed to the adapter; refresh clears and refills this same instance, and click
     * handlers read items from it by position.
     */
    List<AttentionAndFansEntity> dataList = new ArrayList<>();

    private String userId;
    private String action;//action：attention表示关注列表;fans表示粉丝列表


    private View emptyView;
    private TextView tipText;
    private ImageView tipImage;

    /**
     * True when the listed user is the current user; it only changes the wording of the empty-list
     * tip.
     */
    private boolean isSelf = false;

    @Override
    public void fetchData() {
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fans, container, false);
        userId = getArguments().getString("userid");
        action = getArguments().getString("action");

        isSelf = UserUtil.getUserId().equals(userId);


        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeColors(Color.rgb(255, 166, 21));


        // Inflated once and reused; its tip text is rewritten before each time it is set as the
        // adapter's empty view.
        emptyView = getLayoutInflater().inflate(R.layout.empty_view,null);
        tipText = (TextView) emptyView.findViewById(R.id.tip_text);
        tipImage = (ImageView) emptyView.findViewById(R.id.image);


        // The adapter must exist before setupRefresh, because refresh() calls adapter methods.
        setupAdapter();
        setupRefresh();

        return v;
    }


    /***
     * 加载列表数据
     */
    private void loadData(int mode) {
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        PersonalCenterListCriteria criteria = new PersonalCenterListCriteria();
        criteria.setUserid(UserUtil.getUserId());
        criteria.setQueryUserId(userId);
        criteria.setCtime(TimeUtil.getCurrentTime());
        // Load more uses the dataTime of the last loaded item as a cursor, so the server returns
        // the entries after it. Refresh, or an empty list, sends an empty dataTime to get the
        // first page.
        if (mode == 0 && dataList != null && dataList.size() != 0) {
            criteria.setDataTime(dataList.get(dataList.size() - 1).getDataTime());
        } else {
            //刷新
            criteria.setDataTime("");
        }
        criteria.setType(action);
        criteria.setCtime(TimeUtil.getCurrentTime());
        Map<String, String> map = new ArrayMap<>();
        String data = new Gson().toJson(criteria);
        // If encryption throws, data still holds the plain JSON and is sent as it is.
        try {
            data = CryptoUtil.encrypt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("data", data);

        Call<AttentionandFansListResponse> call = apiService.getAttentionAndFansList(map);
        call.enqueue(new Callback<AttentionandFansListResponse>() {
            @Override
            public void onResponse(Call<AttentionandFansListResponse> call, Response<AttentionandFansListResponse> response) {
                // A missing body counts as a failed call.
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                List<AttentionAndFansEntity> page = response.body().getData();
                // The spinner is stopped for every response that has a body; a missing body takes
                // the failure path above, which also stops it.
                refreshLayout.setRefreshing(false);
                if (mode == 1) {
                    // Refresh replaces everything. An empty first page picks a tip by list type
                    // and isSelf, shows the empty view, and returns before the load-more check
                    // below, so load more stays off as refresh() left it.
                    dataList.clear();
                    if (page == null || page.size() == 0) {
                        if ("attention".equals(action)) {
                            if (isSelf) {
                                tipText.setText("看到自己喜欢的作者，要记得关注哦!");
                            } else {
                                tipText.setText("该用户没有关注任何内容!");
                            }
                        } else {
                            if (isSelf) {
                                tipText.setText("多转发、多评论、就能获得更多粉丝哦！");
                            } else {
                                tipText.setText("该用户还没有粉丝哦！");
                            }

                        }

                        adapter.setEmptyView(emptyView);
                        return;
                    } else {
                        // The list was just cleared, so inserting at 0 simply fills it with the
                        // page in server order; setNewData is given the same list instance.
                        dataList.addAll(0, page);
                        adapter.setNewData(dataList);
                        adapter.setEnableLoadMore(true);
                    }
                } else {
                    // On load more, an empty page ends paging, with false keeping the end footer
                    // visible; otherwise the page is appended after the existing items.
                    if (page == null || page.size() == 0) {
                        adapter.loadMoreEnd(false);
                    } else {
                        adapter.addData(page);
                        adapter.loadMoreComplete();
                    }
                }

                // A short page is taken as the last one. For example, 7 items turn load more off,
                // while 10 or more leave it on for the next request.
                if (page == null || page.size() < 10) {
                    //数据小于默认个数，停止加载
                    adapter.setEnableLoadMore(false);
                } else {
                    adapter.setEnableLoadMore(true);
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailure(Call<AttentionandFansListResponse> call, Throwable t) {
                // Both transport errors and a missing body end here: the spinner stops and the
                // load-more footer shows a failed state.
                refreshLayout.setRefreshing(false);
                adapter.loadMoreFail();
            }
        });
    }


    /***
     * 关注或取消关注
     */
    private void changeAttention(final String requestAction, final String attentionId) {
        // requestAction is "attention" or "cancelAttention"; the field action says which list this is.
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        AttentionCriteria attentionCriteria = new AttentionCriteria();
        attentionCriteria.setAction(requestAction);
        attentionCriteria.setAttentionId(attentionId);
        attentionCriteria.setCtime(TimeUtil.getCurrentTime());
        attentionCriteria.setUserid(UserUtil.getUserId());
        Map<String, String> map = new ArrayMap<>();
        String data = new Gson().toJson(attentionCriteria);

        try {
            data = CryptoUtil.encrypt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        map.put("data", data);
        Call<AttentionResponse> call = apiService.getPersonalAttention(map);
        call.enqueue(new Callback<AttentionResponse>() {
            @Override
            public void onResponse(Call<AttentionResponse> call, Response<AttentionResponse> response) {
                AttentionResponse body = response.body();
                if (body == null) {
                    return;
                }
                // A non-zero status is treated as success. The whole list is then reloaded, so
                // follow marks update and an unfollowed user drops off the attention list. Only
                // following back from the fans list shows a toast. Status 0 shows the server's
                // message instead.
                if (body.status != 0) {
                    //刷新
                    refresh();

                    if ("fans".equals(action) && requestAction.equals("attention")) {
                        ToastUtil.makeToast("关注成功").show();
                    }
                } else {
                    ToastUtil.show(body.msg);
                }
            }

            @Override
            public void onFailure(Call<AttentionResponse> call, Throwable t) {
                // A failed follow request only writes a log line; the list and dialogs stay as
                // they are.
                Logger.d("");
            }
        });
    }

    private void setupAdapter() {
        adapter = new FansAndFocusAdapter(getActivity(), dataList);
        // Binding the listener to recyclerView lets the adapter call loadMore when the user
        // scrolls to the end of the list.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, recyclerView);
        WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // The item body opens that user's homepage. Any other child view is a follow
                // button and is handled only when the network is available.
                if (view.getId() == R.id.item_view) {
                    //进入他人的个人主页
                    Intent intent = new Intent(getContext(), PersonalHomepageActivity.class);
                    intent.putExtra("authorId", dataList.get(position).getUserid());
                    startActivity(intent);
                } else if (!NetworkUtil.isNetworkAvailable()) {
                    NetworkUtil.showNetworkError();
                } else if ("attention".equals(action)) {
                    // On the attention list, every button tap means unfollow, and it asks for
                    // confirmation first.
                    new MaterialDialog.Builder(getContext())
                            .content(R.string.cancel_attention, true).positiveText(R.string.confirm)
                            .negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            //取消关注
                            changeAttention("cancelAttention", dataList.get(position).getUserid());
                        }
                    }).show();

                } else if ("fans".equals(action)) {
                    // On the fans list, "1" marks a fan already followed back, so the tap
                    // unfollows after confirmation. Any other value follows back at once, with no
                    // dialog.
                    if ("1".equals(dataList.get(position).getAttention())) {
                        //已经关注，取消关注
                        new MaterialDialog.Builder(getContext())
                                .content(R.string.cancel_attention, true).positiveText(R.string.confirm)
                                .negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                changeAttention("cancelAttention", dataList.get(position).getUserid());
                            }
                        }).show();
                    } else {
                        //未关注，关注
                        changeAttention("attention", dataList.get(position).getUserid());
                    }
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

    /***
     * 刷新
     */
    private void refresh() {
        // Load more is turned off while the first page is replaced, so a late load-more page
        // cannot be appended to the list being cleared. onResponse turns it back on for a
        // non-empty page.
        adapter.setEnableLoadMore(false);
        refreshLayout.setRefreshing(true);
        loadData(1);
    }

    /***
     *加载更多
     */
    private void loadMore() {
        // Mode 0 makes loadData send the last item's dataTime as the cursor.
        loadData(0);
    }
}

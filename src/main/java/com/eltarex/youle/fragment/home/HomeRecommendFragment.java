/*
 * Shows one paged feed of posts in a RecyclerView for the tab picked by the menu and contenttypt
 * arguments, and mixes native express ads into it. initData and pull-to-refresh call refresh,
 * which either shows an offline or logged-out placeholder or calls loadData with down; the
 * adapter's load-more hook calls loadData with up. Both send an encrypted request and merge the
 * reply into dataList. After a successful reply, loadAd asks for ads, onADLoaded splices them in
 * at computed positions and settles the load-more footer, and saveCache stores the list without
 * ads, which loadCache reads back before the first refresh. Scrolling pauses image loading while
 * the list moves and starts a GIF row once it rests.
 */
package com.eltarex.youle.fragment.home;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZUtils;
import cn.jzvd.JZMediaManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.eltarex.youle.MainActivity;
import com.eltarex.youle.R;
import com.eltarex.youle.cache.DataCache;
import com.eltarex.youle.activity.DetailActivity;
import com.eltarex.youle.activity.PhoneLoginActivity;
import com.eltarex.youle.activity.PersonalHomepageActivity;
import com.eltarex.youle.activity.SimpleSampleActivity;
import com.eltarex.youle.adapter.MultipleItemQuickAdapter;
import com.eltarex.youle.base.BasePageFragment;
import com.eltarex.youle.bean.Criteria;
import com.eltarex.youle.bean.DataListCriteria;
import com.eltarex.youle.bean.DataListEntity;
import com.eltarex.youle.bean.DataListResponse;
import com.eltarex.youle.net.crypto.CryptoUtil;
import com.eltarex.youle.net.api.ApiService;
import com.eltarex.youle.net.api.RetrofitClient;
import com.eltarex.youle.util.WrapContentLinearLayoutManager;
import com.eltarex.youle.util.JsonUtil;
import com.eltarex.youle.util.NetworkUtil;
import com.eltarex.youle.util.ShareUtil;
import com.eltarex.youle.util.StringUtil;
import com.eltarex.youle.util.TimeUtil;
import com.eltarex.youle.util.ToastUtil;
import com.eltarex.youle.util.UserUtil;
import com.orhanobut.logger.Logger;
import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeRecommendFragment extends BasePageFragment implements NativeExpressAD.NativeExpressADListener {
    /**
     * These are static, so every instance shares them. onCreateView resets all three from the
     * stored ad_frequency setting whenever that value is nonzero.
     */
    public static int adStartIndex = 0;
    public static int adFirstPosition = 5;
    public static int adInterval = 10;
    private static final String TAG = HomeRecommendFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private MultipleItemQuickAdapter adapter;
    /**
     * Feed contents that the adapter is given. The ptime of its first and last entries is the
     * cursor sent with the next request. loadCache and onActivityResult can replace it with
     * another list object.
     */
    List<DataListEntity> dataList = new ArrayList<>();
    private TextView toastView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Ads from the latest onADLoaded call, kept so onDestroy can destroy them.
     */
    private List<NativeExpressADView> adViews;
    private String contentType;
    private String menu;
    int loadType;//1为下拉,2为上拉
    WrapContentLinearLayoutManager layoutManager;
    /**
     * scrollToPosition sets scrollPending only when the target lies below the visible range;
     * scrollTarget holds the last index requested.
     */
    boolean scrollPending;
    int scrollTarget;
    int loadMoreState;//1能加载更多，2不能加载更多

    /**
     * Wraps an ad view in a feed entry so it can sit among content rows. saveCache tells ads apart
     * by a non-null getAdEntity.
     */
    private DataListEntity toAdEntity(NativeExpressADView nativeExpressADView) {
        DataListEntity entity = new DataListEntity();
        entity.setAdEntity(nativeExpressADView);
        return entity;
    }

    /**
     * Brings the item at itemIndex to the top of the list, picking a strategy by where the item
     * sits relative to the visible range.
     */
    private void scrollToPosition(int itemIndex) {
        scrollTarget = itemIndex;
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();

        if (itemIndex <= firstItem) {
            recyclerView.scrollToPosition(itemIndex);

        } else if (itemIndex <= lastItem) {
            // Child views are indexed from the first visible row. For example, with rows 3 to 8 on
            // screen and target 5, child 2 is the target, and scrolling by its top offset moves it
            // to the top edge.
            int itemTop = recyclerView.getChildAt(itemIndex - firstItem).getTop();
            recyclerView.scrollBy(0, itemTop);

        } else {
            // The target is off-screen below, so it is only scrolled into view and flagged as
            // pending.
            recyclerView.scrollToPosition(itemIndex);
            scrollPending = true;
        }
    }

    /**
     * freshType down fetches newer items for a refresh and up fetches older ones for load-more.
     * The reply is merged into dataList, and on success it triggers the ad load and the cache
     * write.
     */
    private void loadData(final String freshType) {
        // Load-more stays off while the request is in flight; onFailure or onADLoaded turns it
        // back on.
        adapter.setEnableLoadMore(false);
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        Criteria criteria = new Criteria();
        DataListCriteria cri = new DataListCriteria();
        criteria.setData(cri);
        cri.setFreshType(freshType);
        cri.setLabel(contentType);
        cri.setMenu(menu);
        // With no items the cursor is empty. Up pages from the last item's time, and down asks for
        // items newer than the first item's time.
        if (dataList == null || dataList.size() == 0) {
            cri.setDataTime("");
        } else {
            if (freshType.equals("up")) {
                cri.setDataTime(dataList.get(dataList.size() - 1).getPtime());
            } else {
                // The attention tab always sends an empty cursor on refresh because its whole list
                // is cleared and rebuilt from the reply.
                if (contentType.equals("attention")) {
                    cri.setDataTime("");
                } else {
                    cri.setDataTime(dataList.get(0).getPtime());
                }
            }
        }
        cri.setCtime(TimeUtil.getCurrentTime());
        cri.setUuid(NetworkUtil.getUuid());
        Map<String, String> params = new ArrayMap<>();
        Gson gson = new Gson();
        // The criteria are serialised to JSON, encrypted and sent as the single form field data.
        String json = gson.toJson(cri);
        try {
            json = CryptoUtil.encrypt(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("data", json);
        final Call<DataListResponse> call = apiService.getContentList(params);
        call.enqueue(new Callback<DataListResponse>() {
            @Override
            public void onResponse(Call<DataListResponse> call, Response<DataListResponse> response) {
                refreshLayout.setRefreshing(false);
                // An empty or refused answer then gives load-more back as a failed call does.
                if (response.body() == null) {
                    if (dataList != null && dataList.size() != 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.load_fail_view, null);
                        adapter.setEmptyView(emptyView);
                    }
                    onFailure(call, null);
                } else if (response.body().status == 0) {
                    if (dataList != null && dataList.size() != 0) {
                        adapter.setNewData(dataList);
                    }
                    ToastUtil.show(response.body().msg);
                    onFailure(call, null);
                } else {
                    List<DataListEntity> data = response.body().getData();
                    // A success without a data array is treated as zero new items so the size
                    // checks below cannot hit null.
                    if (data == null) {
                        data = new ArrayList<>();
                    }
                    if (freshType.equals("down")) {
                        refreshLayout.setRefreshing(false);
                        // Attention replaces its list instead of prepending. With nothing
                        // returned, the empty view offers an action handled by MainActivity.
                        if (contentType.equals("attention")) {
                            dataList.clear();
                            if (data == null || data.size() == 0) {
                                View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.recommend_empty_view, null);
                                TextView tvAction = (TextView) emptyView.findViewById(R.id.tv_action);
                                tvAction.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((MainActivity) getActivity()).handleEmptyAttention();
                                    }
                                });
                                adapter.setEmptyView(emptyView);
                                // This early return skips the toast, loadAd and saveCache for an
                                // empty attention result.
                                return;
                            }
                        }
                        if (data.size() != 0) {
                            if (contentType.equals("attention")) {
                                showToast("已刷新");
                            } else {
                                showToast(data.size() + "条新内容");
                            }
                        } else {
                            showToast("暂无新内容");
                        }

                        // New items go in front of the existing ones and the list jumps to the top
                        // so they are seen first.
                        dataList.addAll(0, data);
                        adapter.setNewData(dataList);
                        scrollToPosition(0);
                    } else {
                        dataList.addAll(data);
                        adapter.setNewData(dataList);
                    }
                    // A load-more page with fewer than 10 items marks the end of the feed. For
                    // example, 7 items set loadMoreState to 2 and 10 set it to 1. onADLoaded
                    // applies this to the footer.
                    if (loadType == 2) {
                        if (data.size() < 10) {
                            loadMoreState = 2;
                        } else {
                            loadMoreState = 1;
                        }
                    }
                    // Ads are requested only after the list has changed, because onADLoaded places
                    // them by the current list size.
                    loadAd();
                    saveCache();
                }
            }

            @Override
            public void onFailure(Call<DataListResponse> call, Throwable t) {
                // onResponse also calls this directly with a null throwable for empty or refused
                // answers, so t must not be relied on.
                refreshLayout.setRefreshing(false);
                // A failed refresh only re-enables load-more. A failed load-more re-enables it and
                // marks the footer as failed.
                if (freshType.equals("down")) {
                    adapter.setEnableLoadMore(true);
                } else {
                    adapter.setEnableLoadMore(true);
                    adapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * Shows a short in-layout banner. It plays toast_show_anim, then hides the view one second
     * after the animation ends.
     */
    private void showToast(String tip) {
        toastView.setText(tip);
        toastView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.toast_show_anim);
        toastView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toastView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toastView.setVisibility(View.GONE);
                    }
                }, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Pauses Glide while the list is dragged or settling and resumes it when idle. It also
     * auto-clicks the start button of the GIF row one second after scrolling stops.
     */
    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // autoPlayPending is set on idle and cleared by any other state or scroll event,
                // so the delayed click fires only if the list stayed still for the whole second.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    autoPlayPending = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (autoPlayPending) {
                                // gifPosition comes from onScrolled. The view lookup returns null
                                // when that row is not bound, in which case nothing is clicked.
                                TextView tvStartGif = (TextView) adapter.getViewByPosition(HomeRecommendFragment.this.recyclerView, gifPosition, R.id.start_gif);
                                if (tvStartGif != null) {
                                    tvStartGif.performClick();
                                }
                            }
                        }
                    }, 1000);
                } else {
                    autoPlayPending = false;
                }
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:

                        try {
                            // getContext can be null once the fragment is detached, and Glide.with
                            // would then have no context to use.
                            if (getContext() != null) {
                                Glide.with(getContext()).resumeRequests();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        try {
                            if (getContext() != null) {
                                Glide.with(getContext()).pauseRequests();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        try {
                            if (getContext() != null) {
                                Glide.with(getContext()).pauseRequests();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
                    int firstVisibleItem = lm.findFirstVisibleItemPosition();
                    int lastVisibleItem = lm.findLastVisibleItemPosition();
                    for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                        // Visible positions can exceed dataList when the adapter shows extra rows
                        // such as the footer, so indexes past the list are skipped.
                        if (dataList != null && dataList.size() > i) {
                            if (dataList.get(i).getItemType() == 5) {
                                gifPosition = i;
                                break;
                            }
                        }
                    }
                    autoPlayPending = false;
                }
            }
        });
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADClicked: " + nativeExpressADView.toString());
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADCloseOverlay");
    }

    /**
     * Maps each inserted ad view to the index it was added at, so onADClosed can remove it from
     * the adapter.
     */
    private HashMap<NativeExpressADView, Integer> adPositions = new HashMap<>();

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADClosed: " + nativeExpressADView.toString());
        if (adapter != null) {
            // The index is the one recorded when the ad was inserted in onADLoaded.
            int adPosition = adPositions.get(nativeExpressADView);
            adapter.removeAdItem(adPosition, nativeExpressADView);
        }
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADExposure: " + nativeExpressADView.toString());
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADLeftApplication: " + nativeExpressADView.toString());
    }

    /**
     * Inserts the returned ads into the feed. On refresh they are counted from adFirstPosition; on
     * load-more they are counted from the start of the last 10-item page. Each ad is skipped if
     * its index falls past the list end. Then the footer state is settled for load-more.
     */
    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        Log.i(TAG, "onADLoaded: " + list.size());
        adViews = list;
        for (int i = 0; i < adViews.size(); i++) {
            if (loadType == 1) {//刷新广告
                // The extra i accounts for the ads already inserted earlier in this loop. With
                // adFirstPosition 10 and adInterval 10, ads land at 10, 21, 32 and so on.
                int ad_pos = adFirstPosition + adInterval * i + i;
                if (ad_pos < dataList.size()) {
                    adPositions.put(adViews.get(i), ad_pos);
                    adapter.addItem(ad_pos, toAdEntity(adViews.get(i)));
                }
            } else if (loadType == 2) {//加载更多广告
                // With a list of 30 entries, index is 20, so the first ad goes at 20 and the
                // second at 31 if the list is long enough.
                int index = dataList.size() - 10;
                int ad_pos = index + adInterval * i + i;
                if (ad_pos < dataList.size()) {
                    adPositions.put(adViews.get(i), ad_pos);
                    adapter.addItem(ad_pos, toAdEntity(adViews.get(i)));
                }
            }
        }
        adapter.notifyDataSetChanged();
        // This is where a load-more request finishes. End of feed closes the footer; otherwise
        // load-more is re-enabled for the next page.
        if (loadType == 2) {
            if (loadMoreState == 2) {
                adapter.loadMoreEnd();
            } else if (loadMoreState == 1) {
                adapter.setEnableLoadMore(true);
                adapter.loadMoreComplete();
            }
        }
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADOpenOverlay: " + nativeExpressADView.toString());
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.i(
                TAG, String.format("onNoAD, error code: %d, error msg: %s",
                        adError.getErrorCode(), adError.getErrorMsg()));
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onRenderFail: " + nativeExpressADView.toString());
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onRenderSuccess: " + nativeExpressADView.toString());
    }

    /**
     * Holds the activity weakly so a queued message does not keep it reachable. Messages arriving
     * after the activity is gone fall through to the default handling.
     */
    private static class ActivityHandler extends Handler {
        //弱引用
        private final WeakReference<MainActivity> activityRef;

        public ActivityHandler(MainActivity activity) {
            super();
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            MainActivity activity = activityRef.get();
            if (activity == null) {
                super.handleMessage(msg);
                return;
            }
            switch (msg.what) {
                // Message code 1 only logs.
                case 1:
                    Logger.d("----------play");
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Adapter position of the GIF row to auto-play, or -1 until one has been seen.
     */
    private int gifPosition = -1;
    /**
     * Built when the fragment object is constructed. The scroll listener posts its delayed
     * auto-play runnables through it.
     */
    private final ActivityHandler handler = new ActivityHandler((MainActivity) getActivity());
    /**
     * Set once refresh reaches the network branch. onVisible, onResume and onActivityResult only
     * act on the attention tab after that.
     */
    private boolean loaded = false;
    private boolean autoPlayPending;

    /**
     * Wires load-more to a type 2 load and routes child-view clicks on feed rows to detail,
     * profile, share and full-screen image screens.
     */
    private void setupAdapterListeners() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadType = 2;
                loadMore();
            }
        }, recyclerView);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The current list is stored in DataCache before every click. onActivityResult
                // reads a list back from DataCache when a 1001 request returns.
                DataCache.getInstance().put("datalist", dataList);
                switch (view.getId()) {
                    case R.id.header_layout:
                    case R.id.bottom_layout:
                        Intent intent = new Intent(getContext(), DetailActivity.class);
                        intent.putExtra("position", position);
                        startActivityForResult(intent, 1001);
                        break;
                    case R.id.share_layout:
                        ShareUtil.share(getContext(), dataList.get(position));
                        break;
                    case R.id.comment_layout:
                        intent = new Intent(getContext(), DetailActivity.class);
                        intent.putExtra("position", position);
                        // Same detail screen as the header click, with the showkey extra set to
                        // true.
                        intent.putExtra("showkey", true);
                        startActivityForResult(intent, 1001);
                        break;
                    case R.id.iv_header:
                        intent = new Intent(getContext(), PersonalHomepageActivity.class);
                        intent.putExtra("authorId", dataList.get(position).getAuthorId());
                        startActivityForResult(intent, 1001);
                        break;
                    case R.id.tv_name:
                        intent = new Intent(getContext(), PersonalHomepageActivity.class);
                        intent.putExtra("authorId", dataList.get(position).getAuthorId());
                        // Unlike the avatar click, this profile launch uses startActivity, so no
                        // 1001 result comes back to onActivityResult.
                        startActivity(intent);
                        break;
                    case R.id.iv_picture:
                        intent = new Intent(getContext(), SimpleSampleActivity.class);
                        intent.putExtra("url", dataList.get(position).getUrl());
                        startActivity(intent);
                        break;
                    case R.id.iv_gif:
                        intent = new Intent(getContext(), SimpleSampleActivity.class);
                        intent.putExtra("url", dataList.get(position).getUrl());
                        startActivity(intent);
                        break;
                    case R.id.tv_piece:
                        intent = new Intent(getContext(), DetailActivity.class);
                        intent.putExtra("position", position);
                        startActivityForResult(intent, 1001);
                        break;
                }
            }
        });
    }

    private void setupRefreshListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    /**
     * Fails the footer at once when offline, without sending a request.
     */
    private void loadMore() {
        if (!NetworkUtil.isNetworkAvailable()) {
            adapter.loadMoreFail();
        } else {
            loadData("up");
        }
    }

    /**
     * Writes the feed, minus ad entries, to the spInfo store under a key chosen by menu and
     * contentType. Combinations not listed here are not saved.
     */
    private void saveCache() {
        List<DataListEntity> list = new ArrayList<DataListEntity>();
        List<DataListEntity> oldList;
        // Lists over 100 entries keep only the first 99. For example, 150 entries save 99, while
        // exactly 100 entries save all 100.
        if (dataList.size() > 100) {
            oldList = dataList.subList(0, 99);
        } else {
            oldList = dataList;
        }
        for (int i = 0; i < oldList.size(); i++) {
            if (oldList.get(i).getAdEntity() == null) {
                list.add(oldList.get(i));
            }
        }
        if (menu.equals("index")) {
            if (contentType.equals("attention")) {
                UserUtil.remove("spInfo", "home_attention");
                UserUtil.put("spInfo", "home_attention", JsonUtil.toJson(list));
            } else if (contentType.equals("recommend")) {
                UserUtil.remove("spInfo", "home_recommend");
                UserUtil.put("spInfo", "home_recommend", JsonUtil.toJson(list));
            } else if (contentType.equals("vedio")) {
                UserUtil.remove("spInfo", "home_video");
                UserUtil.put("spInfo", "home_video", JsonUtil.toJson(list));
            } else if (contentType.equals("image")) {
                UserUtil.remove("spInfo", "home_picture");
                UserUtil.put("spInfo", "home_picture", JsonUtil.toJson(list));
            } else if (contentType.equals("funnyText")) {
                UserUtil.remove("spInfo", "home_piece");
                UserUtil.put("spInfo", "home_piece", JsonUtil.toJson(list));
            } else if (contentType.equals("prettyGirl")) {
                UserUtil.remove("spInfo", "home_beauty");
                UserUtil.put("spInfo", "home_beauty", JsonUtil.toJson(list));
            }
        } else if (menu.equals("vedio")) {
            if (contentType.equals("attention")) {
                UserUtil.remove("spInfo", "video_attention");
                UserUtil.put("spInfo", "video_attention", JsonUtil.toJson(list));
            } else if (contentType.equals("recommend")) {
                UserUtil.remove("spInfo", "video_recommend");
                UserUtil.put("spInfo", "video_recommend", JsonUtil.toJson(list));
            }
        } else if (menu.equals("prettyGirl")) {
            if (contentType.equals("recommend")) {
                UserUtil.remove("spInfo", "beauty_recommend");
                UserUtil.put("spInfo", "beauty_recommend", JsonUtil.toJson(list));
            } else if (contentType.equals("vedio")) {
                UserUtil.remove("spInfo", "beauty_video");
                UserUtil.put("spInfo", "beauty_video", JsonUtil.toJson(list));
            } else if (contentType.equals("image")) {
                UserUtil.remove("spInfo", "beauty_picture");
                UserUtil.put("spInfo", "beauty_picture", JsonUtil.toJson(list));
            }
        }
    }

    /**
     * Reads back the list saved by saveCache for this tab. A missing or empty entry leaves
     * dataList as it was.
     */
    private void loadCache() {
        String spString = "";
        if (menu.equals("index")) {
            if (contentType.equals("attention")) {
                spString = UserUtil.getString("spInfo", "home_attention");

            } else if (contentType.equals("recommend")) {
                spString = UserUtil.getString("spInfo", "home_recommend");

            } else if (contentType.equals("vedio")) {
                spString = UserUtil.getString("spInfo", "home_video");

            } else if (contentType.equals("image")) {
                spString = UserUtil.getString("spInfo", "home_picture");

            } else if (contentType.equals("funnyText")) {
                spString = UserUtil.getString("spInfo", "home_piece");

            } else if (contentType.equals("prettyGirl")) {
                spString = UserUtil.getString("spInfo", "home_beauty");

            }
        } else if (menu.equals("vedio")) {
            if (contentType.equals("attention")) {
                spString = UserUtil.getString("spInfo", "video_attention");

            } else if (contentType.equals("recommend")) {
                spString = UserUtil.getString("spInfo", "video_recommend");

            }
        } else if (menu.equals("prettyGirl")) {
            if (contentType.equals("recommend")) {
                spString = UserUtil.getString("spInfo", "beauty_recommend");

            } else if (contentType.equals("vedio")) {
                spString = UserUtil.getString("spInfo", "beauty_video");

            } else if (contentType.equals("image")) {
                spString = UserUtil.getString("spInfo", "beauty_picture");

            }
        }
        if (!StringUtil.isEmpty(spString)) {
            dataList = JsonUtil.fromJsonList(spString, DataListEntity.class);
        }
    }

    /**
     * The request reports back through this fragment's NativeExpressADListener methods.
     * adStartIndex is the value passed to loadAD.
     */
    private void loadAd() {
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        NativeExpressAD nativeExpressAD = new NativeExpressAD(getContext(), adSize, "YOUR_GDT_APP_ID", "YOUR_GDT_NATIVE_POS_ID", this);
        nativeExpressAD.loadAD(adStartIndex);
    }

    @Override
    public void initData() {
        // The cache is loaded first so refresh can show saved items offline and use the first
        // saved item's time as its cursor.
        loadCache();
        setupAdapterListeners();
        setupRefreshListener();
        refresh();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The attention tab reloads each time it becomes visible, after the first load has
        // happened.
        if (loaded && contentType.equals("attention")) {
            refresh();
        }
    }

    /**
     * Starts a pull-down load (loadType 1) or shows a placeholder instead. Offline it shows the
     * saved list or a network tip. On the attention tab while logged out it shows a login prompt
     * and clears the list without any request.
     */
    public void refresh() {
        loadType = 1;
        adapter.setEnableLoadMore(false);
        if (!NetworkUtil.isNetworkAvailable()) {
            refreshLayout.setRefreshing(false);
            if (dataList != null && dataList.size() != 0) {
                adapter.setNewData(dataList);
                adapter.notifyDataSetChanged();
            } else {
                View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_view, null);
                TextView tv = (TextView) emptyView.findViewById(R.id.tip_text);
                tv.setText("网络不给力，请检查网络设置");
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                adapter.setEmptyView(emptyView);
            }
            // Offline there is no callback to restore load-more, so it is re-enabled here
            // directly.
            adapter.setEnableLoadMore(true);
        } else {
            loaded = true;
            // The attention feed needs a login. The prompt's button starts login with request code
            // 1001, which brings control back to onActivityResult.
            if (contentType.equals("attention") && !NetworkUtil.isLogin()) {
                View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.recommend_unlogin_view, null);
                TextView tvAction = (TextView) emptyView.findViewById(R.id.tv_action);
                tvAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), PhoneLoginActivity.class);
                        startActivityForResult(intent, 1001);
                    }
                });
                dataList.clear();
                adapter.setEmptyView(emptyView);
                refreshLayout.setRefreshing(false);
            } else {
                refreshLayout.setRefreshing(true);
                loadData("down");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1001 covers detail, avatar-profile and login screens. The attention tab reloads;
        // other tabs take the list from DataCache and redraw.
        if (requestCode == 1001) {
            if (contentType.equals("attention") && loaded) {
                refresh();
            } else {
                dataList = DataCache.getInstance().getDataList();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This creates recyclerView, refreshLayout, toastView and adapter, which initData, refresh
        // and loadData all use, so it has to run before them.
        View view = inflater.inflate(R.layout.fragment_home_recommend, container, false);
        // contenttypt is the argument key this fragment reads its tab label from.
        contentType = getArguments().getString("contenttypt");
        menu = getArguments().getString("menu");
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        toastView = (TextView) view.findViewById(R.id.tv_toast);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        refreshLayout.setColorSchemeColors(Color.rgb(255, 166, 21));
        // The stored ad_frequency sets the gap between ads, and the first ad sits one gap in. For
        // example, 5 gives first position 5 and adStartIndex 2, and 20 gives adStartIndex 0 by
        // integer division. A value of 0 leaves the earlier values unchanged.
        adInterval = UserUtil.getInt("spInfo", "ad_frequency", 10);
        if (adInterval != 0) {
            adFirstPosition = adInterval;
            adStartIndex = 10 / adInterval;
        }
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {//视频滑出屏幕释放
                JZVideoPlayer jzvd = (JZVideoPlayer) view.findViewById(R.id.videoplayer);
                // When a row leaves the screen, playback is released only if that row's player
                // holds the source now playing in the shared media manager.
                if (jzvd != null && JZUtils.dataSourceObjectsContainsUri(jzvd.dataSourceObjects, JZMediaManager.getCurrentDataSource())) {
                    JZVideoPlayer.releaseAllVideos();
                }
            }
        });
        // The adapter starts with no data and is filled by setNewData from loadData or refresh.
        adapter = new MultipleItemQuickAdapter(getActivity(), null);
        layoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        setupScrollListener();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adViews != null) {
            for (NativeExpressADView adView : adViews) {
                adView.destroy();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return to an already loaded attention tab after logout, it shows the same login
        // prompt as refresh and clears the list.
        if (loaded && contentType.equals("attention")) {
            if (!NetworkUtil.isLogin()) {
                View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.recommend_unlogin_view, null);
                TextView tvAction = (TextView) emptyView.findViewById(R.id.tv_action);
                tvAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), PhoneLoginActivity.class);
                        startActivityForResult(intent, 1001);
                    }
                });
                dataList.clear();
                adapter.setEmptyView(emptyView);
                refreshLayout.setRefreshing(false);
            }
        }
    }
}

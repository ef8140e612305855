/*
 * Shows one content item (a video, a text piece or an image) as a detail page: header views built
 * from a DataListEntity, followed by a paged comment list, a comment input, a like/unlike bar, a
 * strip of top likers and a native express ad. onCreateView reads the arguments and builds the
 * list and its adapter. fetchData then adds the headers for the content type and starts the
 * comment, liker and ad loads, so it depends on commentAdapter already existing. Each request
 * serializes a criteria bean to JSON with Gson, usually passes it through CryptoUtil.encrypt, and
 * sends it under the "data" key. The comments list, entity and flags such as emptyHeaderShown and
 * videoAttached are shared between the network callbacks, the scroll listener and the click
 * handlers.
 */
package com.eltarex.youle.fragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.eltarex.youle.R;
import com.eltarex.youle.cache.DataCache;
import com.eltarex.youle.activity.CommentDetailActivity;
import com.eltarex.youle.activity.GreateActivity;
import com.eltarex.youle.activity.PersonalHomepageActivity;
import com.eltarex.youle.activity.SimpleSampleActivity;
import com.eltarex.youle.adapter.CommentAdapter;
import com.eltarex.youle.adapter.GoodHeaderAdapter;
import com.eltarex.youle.base.BaseApplication;
import com.eltarex.youle.base.BasePageFragment;
import com.eltarex.youle.bean.AddCommentCriteria;
import com.eltarex.youle.bean.AddCommentResponse;
import com.eltarex.youle.bean.CommentsCriteria;
import com.eltarex.youle.bean.CommentsEntity;
import com.eltarex.youle.bean.CommentsResponse;
import com.eltarex.youle.bean.DataListEntity;
import com.eltarex.youle.bean.GoodListCriteria;
import com.eltarex.youle.bean.GoodListEntity;
import com.eltarex.youle.bean.GoodListResponse;
import com.eltarex.youle.bean.UserBehaviorCriteria;
import com.eltarex.youle.bean.UserBehaviorResponse;
import com.eltarex.youle.net.crypto.CryptoUtil;
import com.eltarex.youle.net.api.ApiService;
import com.eltarex.youle.net.api.RetrofitClient;
import com.eltarex.youle.util.DensityUtil;
import com.eltarex.youle.util.NetworkUtil;
import com.eltarex.youle.util.NumberUtil;
import com.eltarex.youle.util.ScreenUtil;
import com.eltarex.youle.util.ShareUtil;
import com.eltarex.youle.util.StringUtil;
import com.eltarex.youle.util.TimeUtil;
import com.eltarex.youle.util.ToastUtil;
import com.eltarex.youle.util.UserUtil;
import com.eltarex.youle.video.CustomVideoPlayer;
import com.wx.goodview.GoodView;
import com.orhanobut.logger.Logger;
import com.yinglan.keyboard.HideUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the send button and as the NativeExpressAD listener, so every
 * ad callback below arrives on this fragment.
 */
public class DetailFragment extends BasePageFragment implements View.OnClickListener, NativeExpressAD.NativeExpressADListener {

    /**
     * Index into DataCache's data list, read only when no "entity" argument was passed.
     */
    private int position;
    /**
     * The displayed item, changed in place by the like and unlike handlers (flags, counts, add
     * marker) and passed by reference into intents and ShareUtil.
     */
    private DataListEntity entity;
    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires arguments with the keys "position", "entity" and "show"; getArguments() is
        // dereferenced without a null check.
        position = getArguments().getInt("position");
        entity = (DataListEntity) getArguments().getSerializable("entity");
        if(entity == null){
            // Fallback when the caller passed only a position: the entity is taken from the cached
            // data list at that index.
            entity = DataCache.getInstance().getDataList().get(position);
        }
        // When true, the first comment response scrolls the list once to adapter position 1 (see
        // loadComments).
        showOnLoad = getArguments().getBoolean("show");
        rootView = inflater.inflate(R.layout.fragment_comment, container, false);
        commentList = (RecyclerView) rootView.findViewById(R.id.rv_list);
        commentInput = (EditText) rootView.findViewById(R.id.et_comment);
        sendButton = (TextView) rootView.findViewById(R.id.tv_send);
        sendButton.setOnClickListener(this);
        // The send button is shown only while the input has focus, so tapping the comment shortcut
        // in the header, which requests focus, also reveals it.
        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.GONE);
                }
            }
        });
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The button is enabled exactly when StringUtil.isEmpty rejects the current text,
                // so it updates on every edit, including programmatic ones such as setText("")
                // after a send.
                if (StringUtil.isEmpty(commentInput.getText().toString())) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                }
            }
        });
        // Plays the orange "+1" float above the like or unlike count when either is tapped, or
        // when reportUserBehavior re-applies the state.
        goodView = new GoodView(getContext());
        goodView.setTextInfo("+1", Color.parseColor("#FFA015"), 12);
        // Inflated without a parent because it is only ever attached as an adapter header when a
        // full comment load comes back empty.
        emptyView = getLayoutInflater().inflate(R.layout.comment_empty_view,null);
        // Reset together with the freshly inflated emptyView, so the flag describes whether this
        // view's header has been added to this adapter.
        emptyHeaderShown = false;
        // Must run after commentList is found above, because it binds the adapter, layout manager
        // and scroll listener to that view.
        setupCommentList();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                // The same emptiness check as the text watcher, repeated so a click can never send
                // an empty comment.
                if (!StringUtil.isEmpty(commentInput.getText().toString())) {
                    sendComment();
                }
                break;
        }
    }

    /**
     * These three fields let scrollToPosition hand an unfinished scroll over to onScrolled: the
     * target index and a flag saying an alignment is still owed.
     */
    LinearLayoutManager layoutManager;
    int targetPosition;
    boolean scrollPending;
    private RecyclerView commentList;
    private CommentAdapter commentAdapter;
    private CustomVideoPlayer videoPlayer;
    private TextView sendButton;

    /**
     * Brings an adapter position to the top of the list. With visible items 0..3, target 1 is
     * already laid out: child index 1 - 0 = 1, and scrolling by that child's top aligns it. Target
     * 5 is first scrolled into view, and onScrolled then aligns it.
     */
    private void scrollToPosition(int position) {
        targetPosition = position;
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        // At or above the first visible item, scrollToPosition alone already places the item at
        // the top edge.
        if (position <= firstItem) {
            commentList.scrollToPosition(position);
        } else if (position <= lastItem) {
            // RecyclerView children are indexed relative to the first visible item, hence the
            // subtraction.
            int top = commentList.getChildAt(position - firstItem).getTop();
            commentList.scrollBy(0, top);
        } else {
            // the target is not laid out yet; finish the scroll in onScrolled
            commentList.scrollToPosition(position);
            scrollPending = true;
        }

    }



    /**
     * Builds the comment adapter (starting with no data), wires paging, the item child clicks and
     * the scroll listener. The scroll listener both finishes pending scrolls and moves the video
     * player in and out of its small window.
     */
    private void setupCommentList() {

        commentAdapter = new CommentAdapter(getActivity(), null);
        // Paging always asks for the next page after the last loaded comment (type 0).
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreComments();
            }
        }, commentList);

        layoutManager = new LinearLayoutManager(getActivity());
        commentList.setLayoutManager(layoutManager);
        commentList.setAdapter(commentAdapter);
        commentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.iv_share:
                        ShareUtil.share(getContext(), entity);
                        break;
                    case R.id.item_view:
                        // The current list is published to DataCache for CommentDetailActivity;
                        // onActivityResult reads DataCache's comment list back when request 1001
                        // returns.
                        DataCache.getInstance().put("commentdatalist", comments);
                        Intent intent = new Intent(getContext(), CommentDetailActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("contentid", entity.getContenId());
                        intent.putExtra("contententity", entity);
                        // Request code 1001 is the one onActivityResult reacts to.
                        startActivityForResult(intent, 1001);
                        getActivity().overridePendingTransition(R.anim.activity_open_up, 0);
                        break;
                    case R.id.lly_name:
                    case R.id.iv_header:
                        intent = new Intent(getContext(), PersonalHomepageActivity.class);
                        // Opens the commenter's profile using the user id of the clicked comment.
                        intent.putExtra("authorId", comments.get(position).getUserid());
                        startActivity(intent);
                        break;
                }
            }
        });

        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The flag is cleared before scrollBy, because scrollBy raises onScrolled again;
                // clearing it first limits the alignment to a single step.
                if (scrollPending) {
                    scrollPending = false;
                    // childIndex is the target position minus the first visible position. The range
                    // check skips the adjustment when the target is still not laid out, rather than
                    // reading a missing child.
                    int childIndex = targetPosition - layoutManager.findFirstVisibleItemPosition();
                    if (childIndex >= 0 && childIndex < commentList.getChildCount()) {
                        int top = commentList.getChildAt(childIndex).getTop();
                        commentList.scrollBy(0, top);
                    }
                }
                // Positive dy means the content moves up. This branch only matters for video
                // items, where videoPlayer was set in createVideoHeader.
                if(dy>0&&videoPlayer!=null) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        int childCount = layoutManager.getChildCount();
                        int itemCount = layoutManager.getItemCount();
                        int visibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        // the video header scrolled out: shrink the player into a small window
                        if(visibleItemPosition==1&&!videoAttached){
                            int width = ScreenUtil.getScreenWidth();
                            float height;
                            // Landscape items get half the screen width, and others a third, with
                            // the height kept at the item's ratio. With a 1080 screen, 1920x1080
                            // gives width 540 and height 540/1920*1080 = 303.75, cast to 303. A
                            // portrait 720x1280 gives 360 by 640.
                            if(entity.getHeight()<entity.getWidth()) {
                                width  = width/2;
                                height = width / (float) entity.getWidth() * (float) entity.getHeight();
                            }else{
                                width  = width/3;
                                height = width / (float) entity.getWidth() * (float) entity.getHeight();
                            }

                            // The 65dp value is converted to pixels before it is passed along with
                            // the computed size.
                            videoPlayer.startSmallWindow(DensityUtil.dp2px(65.0f), width, (int) height);
                            // Set so that further downward scrolling doesn't call startSmallWindow
                            // again while the player is already small.
                            videoAttached = true;
                        }
                        Logger.d(childCount+"----- "+itemCount+" ----"+visibleItemPosition);
                    }

                }else if(dy<0&&videoPlayer!=null){
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        int childCount = layoutManager.getChildCount();
                        int itemCount = layoutManager.getItemCount();
                        int visibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        // the video header is back on top: leave the small window
                        if(visibleItemPosition==0&&videoAttached){
                            videoAttached = false;
                            // Any exception from quitSmallWindow is ignored; videoAttached is
                            // already false by then, so the next downward scroll can open the
                            // window again.
                            try {
                                videoPlayer.quitSmallWindow();
                            }catch (Exception ex){

                            }
                        }
                        Logger.d(childCount+"----- "+itemCount+" ----"+visibleItemPosition);
                    }


                }
            }
        });
    }

    /**
     * Type 0 pages from the time of the last comment already in the list.
     */
    private void loadMoreComments() {
        loadComments(0);
    }

    private boolean showOnLoad;

    /**
     * The list shared with the adapter via setNewData and with DataCache. sendComment refills it,
     * and onActivityResult replaces the reference.
     */
    private List<CommentsEntity> comments = new ArrayList<>();

    private View emptyView;
    private EditText commentInput;
    /**
     * Type 1 is a full load that clears comments and manages the empty-state header; type 0
     * appends the next page. Load-more is switched off until the response arrives, so the adapter
     * cannot request an overlapping page.
     */
    private void loadComments(int type) {
        commentAdapter.setEnableLoadMore(false);


        ApiService apiService = RetrofitClient.createService(ApiService.class);
        CommentsCriteria criteria = new CommentsCriteria();
        criteria.setContentId(entity
                .getContenId());
        criteria.setCtime(TimeUtil.getCurrentTime());
        criteria.setUserid(UserUtil.getUserId());
        String dateTime = "";
        // Paging key: with 20 comments loaded, dataTime is comments.get(19).getCommentTime(). A
        // type 1 load or an empty list sends "".
        if (type == 0 && comments != null && comments.size() != 0) {
            dateTime = comments.get(comments.size() - 1).getCommentTime();
            criteria.setDataTime(dateTime);
        }else{
            criteria.setDataTime("");
        }

        Map<String, String> map = new ArrayMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(criteria);
        try {
            // If encryption throws, the stack trace is printed and the unencrypted JSON is sent as
            // "data".
            data = CryptoUtil.encrypt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("data", data);
        apiService.getCommentList(map).enqueue(new Callback<CommentsResponse>() {
            @Override
            public void onResponse(Call<CommentsResponse> call, Response<CommentsResponse> response) {
                // A response without a body is passed to onFailure with a null Throwable, so the
                // footer shows the load-fail state.
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                List<CommentsEntity> data = response.body().getData();
                // Only a full load clears the list. An empty first page adds emptyView as a header
                // once; a non-empty one removes it if it was shown.
                if(type==1) {
                    comments.clear();
                    if(data.size()==0&&!emptyHeaderShown){
                        emptyHeaderShown = true;
                        commentAdapter.addHeaderView(emptyView);
                    }else {
                        if(emptyHeaderShown) {
                            commentAdapter.removeHeaderView(emptyView);
                        }
                    }
                }
                // showOnLoad is consumed by whichever response arrives first. Position 1 is the
                // second adapter row, counting headers.
                if (showOnLoad) {
                    showOnLoad = false;
                    scrollToPosition(1);
                }
                comments.addAll(data);
                // The adapter is given the same comments instance each time, so later in-place
                // edits to comments reach it.
                commentAdapter.setNewData(comments);

                // A page size of 10 decides the end: 7 items call loadMoreEnd and stop paging,
                // while 10 re-enable load-more for another page.
                if (data.size() < 10) {
                    commentAdapter.loadMoreEnd();
                } else {
                    commentAdapter.setEnableLoadMore(true);
                    commentAdapter.loadMoreComplete();
                }

            }

            @Override
            public void onFailure(Call<CommentsResponse> call, Throwable t) {
                Logger.d("");
                // Load-more is re-enabled so the adapter's fail footer lets the user retry the
                // page.
                commentAdapter.setEnableLoadMore(true);
                commentAdapter.loadMoreFail();
            }
        });
    }

    /**
     * Binds the parts shared by all three header layouts: title, likers strip, share, like and
     * unlike counts and their handlers, the comment shortcut and the liker count. It also stores
     * adContainer, which onADLoaded and onADClosed later fill and clear.
     */
    private void setupHeaderViews(View headerView) {
        // Stops any playing JZ video before a new header is bound.
        JZVideoPlayer.releaseAllVideos();
        adContainer = (ViewGroup) headerView.findViewById(R.id.express_ad_container);
        QMUISpanTouchFixTextView textView = (QMUISpanTouchFixTextView)headerView.findViewById(R.id.tv_piece);
        textView.setMovementMethodDefault();
        // The text view is hidden only when both the funny text and the title are empty, but it
        // always receives the title; createPieceHeader then overwrites it with the funny text.
        if (StringUtil.isEmpty(entity.getFunnyText())&&StringUtil.isEmpty(entity.getTitle())) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
        textView.setText(entity.getTitle());
        greatLayout = (RelativeLayout) headerView.findViewById(R.id.great_layout);
        // Kept hidden until loadGoodList receives a non-empty liker list.
        greatLayout.setVisibility(View.GONE);
        greatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), GreateActivity.class);
                intent.putExtra("entity", entity);
                startActivity(intent);
            }
        });
        goodRecyclerView = (RecyclerView) headerView.findViewById(R.id.good_recyclervierw);
        goodRecyclerView.setFocusableInTouchMode(false);
        goodRecyclerView.requestFocus();

        LinearLayoutManager goodLayoutManager = new LinearLayoutManager(getActivity());
        goodLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        goodRecyclerView.setLayoutManager(goodLayoutManager);
        goodRecyclerView.setHasFixedSize(true);
        // A touch-down anywhere on the liker strip opens the full liker list; returning false
        // still lets the RecyclerView handle the gesture.
        goodRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent intent = new Intent(getContext(), GreateActivity.class);
                    intent.putExtra("entity", entity);
                    startActivity(intent);
                }
                return false;
            }
        });
        LinearLayout share = (LinearLayout) headerView.findViewById(R.id.share_layout);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtil.share(getContext(), entity);
            }
        });
        LinearLayout goodLayout = (LinearLayout) headerView.findViewById(R.id.good_layout);
        goodImage = (ImageView) headerView.findViewById(R.id.good);
        goodCountText = (TextView) headerView.findViewById(R.id.tv_good);
        // When the entity is already marked liked, the shown count adds one: "41" shows "42", and
        // an empty count shows "1", unless isAdd says the count already holds it (a list bound it,
        // or it was liked here). The unlike count below follows the same rule.
        if ("1".equals(entity.getIsGreat())) {
            goodImage.setSelected(true);
            goodCountText.setText(StringUtil.isEmpty(entity.getGreatCnt()) ? "1" : entity.isAdd() ? entity.getGreatCnt() : NumberUtil.plusOne(entity.getGreatCnt()));
        } else {
            goodImage.setSelected(false);
            goodCountText.setText(StringUtil.isEmpty(entity.getGreatCnt()) ? "0" : entity.getGreatCnt());
        }

        goodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like and unlike exclude each other: if either flag is "1", both buttons only
                // show a toast.
                if ("1".equals(entity.getIsGreat())) {
                    ToastUtil.show(getString(R.string.operated_great));
                    return;
                } else if ("1".equals(entity.getUnlike())) {
                    ToastUtil.show(getString(R.string.operated_unlike));
                    return;
                } else {
                    // The report is sent first, and the local state is then updated at once
                    // without waiting for the response.
                    reportUserBehavior("great");
                    entity.setIsGreat("1");
                    goodImage.setSelected(true);
                    goodView.show(goodCountText);
                    // Marks the stored count as already including this like, so a header rebuilt
                    // from this entity shows it as is, without adding one again.
                    entity.setAdd(true);
                    entity.setGreatCnt(NumberUtil.plusOne(entity.getGreatCnt()));
                    goodCountText.setText(entity.getGreatCnt());
                }
            }
        });
        LinearLayout buryLayout = (LinearLayout) headerView.findViewById(R.id.bury_layout);
        buryImage = (ImageView) headerView.findViewById(R.id.bury);
        buryCountText = (TextView) headerView.findViewById(R.id.tv_bury);
        // The unlike button mirrors the like button: same display rule, same mutual exclusion,
        // same reporting.
        if ("1".equals(entity.getUnlike())) {
            buryImage.setSelected(true);
            buryCountText.setText(StringUtil.isEmpty(entity.getUnlikeCnt()) ? "1" : entity.isAdd() ? entity.getUnlikeCnt() : NumberUtil.plusOne(entity.getUnlikeCnt()));
        } else {
            buryImage.setSelected(false);
            buryCountText.setText(StringUtil.isEmpty(entity.getUnlikeCnt()) ? "0" : entity.getUnlikeCnt());
        }
        buryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("1".equals(entity.getIsGreat())) {
                    ToastUtil.show(getString(R.string.operated_great));
                    return;
                } else if ("1".equals(entity.getUnlike())) {
                    ToastUtil.show(getString(R.string.operated_unlike));
                    return;
                } else {
                    reportUserBehavior("unlike");
                    entity.setUnlike("1");
                    buryImage.setSelected(true);
                    goodView.show(buryCountText);
                    entity.setAdd(true);
                    entity.setUnlikeCnt(NumberUtil.plusOne(entity.getUnlikeCnt()));
                    buryCountText.setText(entity.getUnlikeCnt());
                }
            }
        });
        ImageView shareImage = (ImageView) headerView.findViewById(R.id.share);
        TextView shareCountText = (TextView) headerView.findViewById(R.id.tv_share);
        shareCountText.setText(StringUtil.isEmpty(entity.getTransmitCnt()) ? "0" : entity.getTransmitCnt());
        ImageView commentImage = (ImageView) headerView.findViewById(R.id.comment);
        TextView commentCountText = (TextView) headerView.findViewById(R.id.tv_comment);
        commentCountText.setText(StringUtil.isEmpty(entity.getCommentCnt()) ? "0" : entity.getCommentCnt());
        View commentLayout = headerView.findViewById(R.id.comment_layout);
        // Focusing the input also shows the send button through the focus listener;
        // toggleSoftInput then opens the keyboard.
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentInput.setFocusable(true);
                commentInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) commentInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        goodNumText = (TextView) headerView.findViewById(R.id.tv_good_num);
        // The liker line copies the like count text once at setup with a fixed suffix; the like
        // click handler updates only goodCountText.
        goodNumText.setText(goodCountText.getText() + "人赞过");

    }

    /**
     * Builds the player header. The player gets the item's width and height as both size and
     * ratio, a Glide thumbnail, and a URL routed through the application's proxy via getProxyUrl.
     * Each start of playback reports a "play" action.
     */
    private View createVideoHeader() {
        JZVideoPlayer.releaseAllVideos();
        View headerView = getLayoutInflater().inflate(R.layout.video_header, (ViewGroup) commentList.getParent(), false);
        videoPlayer = (CustomVideoPlayer) headerView.findViewById(R.id.videoplayer);
        int width = entity.getWidth();
        int height = entity.getHeight();
        videoPlayer.videoWidth = entity.getWidth();
        videoPlayer.videoHeight = entity.getHeight();
        videoPlayer.widthRatio = width;
        videoPlayer.heightRatio = height;
        Glide.with(getContext()).load(entity.getImg()).asBitmap().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(videoPlayer.thumbImageView);
        String url = BaseApplication.getProxy(getContext()).getProxyUrl(entity.getUrl());
        // Set up in list-window mode, with the play count and play time passed to
        // CustomVideoPlayer's setUp.
        videoPlayer.setUp(url, JZVideoPlayer.SCREEN_WINDOW_LIST
                , entity.getPlayCnt(), entity.getPlayTime());
        videoPlayer.setVideoPlayListener(new CustomVideoPlayer.VideoPlayListener() {

            @Override
            public void onPlay() {
                reportUserBehavior("play");
            }
        });
        return headerView;
    }

    /**
     * In a video item this header holds the title and action bar, added after the player header by
     * fetchData.
     */
    private View createVideoInfoHeader() {
        View headerView = getLayoutInflater().inflate(R.layout.video_header_view, (ViewGroup) commentList.getParent(), false);
        setupHeaderViews(headerView);
        return headerView;
    }

    /**
     * setupHeaderViews first puts the title into tv_piece; the funny text set here replaces it for
     * text pieces.
     */
    private View createPieceHeader() {
        View headerView = getLayoutInflater().inflate(R.layout.piece_header_view, (ViewGroup) commentList.getParent(), false);
        setupHeaderViews(headerView);
        QMUISpanTouchFixTextView textView = (QMUISpanTouchFixTextView)headerView.findViewById(R.id.tv_piece);
        textView.setMovementMethodDefault();
        textView.setText(entity.getFunnyText());
        return headerView;
    }

    /**
     * Sizes the image to the screen width at the item's aspect ratio, loads it with Glide, opens
     * the full-size viewer on tap, and binds the shared header parts.
     */
    private View createImageHeader() {
        View headerView = getLayoutInflater().inflate(R.layout.image_header_view, (ViewGroup) commentList.getParent(), false);
        ImageView imageView = (ImageView) headerView.findViewById(R.id.img_detail);
        // Sizing is skipped when either dimension is 0, and the layout params stay as inflated.
        // With a 1080 screen width and an 800x600 image, the height becomes 600/800*1080 = 810.
        if (entity.getHeight() != 0 && entity.getWidth() != 0) {
            float factor = ScreenUtil.getScreenWidth();
            float height = (float) entity.getHeight() / (float) entity.getWidth() * factor;
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.height = (int) height;
            params.width = ScreenUtil.getScreenWidth();

        }

            // On success FIT_XY fills the computed box; on failure a fail drawable is shown
            // centered. Both callbacks return false, so Glide goes on with its normal handling of
            // the target.
            Glide.with(this).load(entity.getUrl()).placeholder(R.drawable.pic_loading_default).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    return false;
                }

                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    imageView.setImageResource(R.drawable.pic_loading_fail_default);
                    return false;
                }
            }).into(imageView);


        // A tap opens SimpleSampleActivity with the image URL.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SimpleSampleActivity.class);
                intent.putExtra("url", entity.getUrl());
                startActivity(intent);
            }
        });


        setupHeaderViews(headerView);

        return headerView;
    }

    /**
     * True while emptyView is attached to the adapter as a header; both loadComments and
     * sendComment read and set it.
     */
    private boolean emptyHeaderShown = false;

    /**
     * Needs a network connection, otherwise only a network error is shown. The server answers with
     * the comment list, which replaces the local one. The input is cleared and the keyboard hidden
     * only on success, so the text stays for another try after a failure.
     */
    private void sendComment() {
        if (!NetworkUtil.isNetworkAvailable()) {
            NetworkUtil.showNetworkError();
        } else {
            ApiService apiService = RetrofitClient.createService(ApiService.class);
            AddCommentCriteria criteria = new AddCommentCriteria();
            criteria.setContentId(entity
                    .getContenId());
            criteria.setCtime(TimeUtil.getCurrentTime());
            criteria.setUserid(UserUtil.getUserId());
            criteria.setComment(commentInput.getText().toString());
            Map<String, String> map = new ArrayMap<>();
            Gson gson = new Gson();
            String data = gson.toJson(criteria);
            try {
                data = CryptoUtil.encrypt(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            map.put("data", data);
            apiService.commitComment(map).enqueue(new Callback<AddCommentResponse>() {
                @Override
                public void onResponse(Call<AddCommentResponse> call, Response<AddCommentResponse> response) {
                    AddCommentResponse r = response.body();
                    if(r!=null && r.getData()!=null) {

                        // A body without a list is handled as a failed request.
                        List<CommentsEntity> data = response.body().getData();
                        // Same replacement and empty-header handling as a type 1 load in
                        // loadComments.
                        comments.clear();
                        if (data.size() == 0 && !emptyHeaderShown) {
                            emptyHeaderShown = true;
                            commentAdapter.addHeaderView(emptyView);
                        } else {
                            if (emptyHeaderShown) {
                                commentAdapter.removeHeaderView(emptyView);
                            }
                        }
                        comments.addAll(data);
                        // The adapter is notified rather than given new data, since comments is
                        // refilled in place.
                        commentAdapter.notifyDataSetChanged();
                        commentInput.setText("");
                        HideUtil.hideSoftKeyboard(getActivity());

                    }


                }

                @Override
                public void onFailure(Call<AddCommentResponse> call, Throwable t) {
                }
            });

        }

    }


    /**
     * Views and the animation helper bound by setupHeaderViews, read later by the click handlers
     * and the reportUserBehavior callback.
     */
    private GoodView goodView;
    private RecyclerView goodRecyclerView;
    private RelativeLayout greatLayout;
    private TextView goodNumText;
    private ImageView goodImage;
    private TextView goodCountText;
    private ImageView buryImage;
    private TextView buryCountText;

    /**
     * Requests the top five likers ("top5") for this item; the result fills the horizontal strip
     * in the header.
     */
    private void loadGoodList() {

        ApiService apiService = RetrofitClient.createService(ApiService.class);
        GoodListCriteria criteria = new GoodListCriteria();
        criteria.setContentId(entity
                .getContenId());
        criteria.setContentType(entity.getContentType());
        criteria.setCtime(TimeUtil.getCurrentTime());
        criteria.setUserid(UserUtil.getUserId());
        criteria.setType("top5");

        Map<String, String> map = new ArrayMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(criteria);
        map.put("data", data);
        apiService.getGreatList(map).enqueue(new Callback<GoodListResponse>() {
            @Override
            public void onResponse(Call<GoodListResponse> call, Response<GoodListResponse> response) {
                List<GoodListEntity> entitys = response.body() == null ? null : response.body().getData();
                // The strip and its layout appear only for a non-empty list; a null body or an
                // empty list leaves them hidden.
                if (entitys != null && entitys.size() != 0) {
                    greatLayout.setVisibility(View.VISIBLE);
                    GoodHeaderAdapter headerAdapter = new GoodHeaderAdapter(entitys);
                    goodRecyclerView.setAdapter(headerAdapter);
                }
            }

            @Override
            public void onFailure(Call<GoodListResponse> call, Throwable t) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 comes from CommentDetailActivity; the result code isn't checked. comments
        // is re-read from DataCache and the likers are reloaded.
        if (requestCode == 1001) {
            comments = DataCache.getInstance().getCommentList();
            commentAdapter.notifyDataSetChanged();
            loadGoodList();
        }
    }

    /**
     * Sends a behavior action ("great", "unlike" or "play") for this item. A status of 0 shows the
     * server's message. Any other outcome, including a missing body, marks the entity and the icon
     * as liked or unliked again for those two actions; "play" changes nothing here.
     */
    private void reportUserBehavior(final String action) {
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        UserBehaviorCriteria criteria = new UserBehaviorCriteria();
        criteria.setUserid(UserUtil.getUserId());
        criteria.setContentId(entity
                .getContenId());
        criteria.setContentType(entity.getContentType());
        criteria.setAction(action);
        criteria.setCtime(TimeUtil.getCurrentTime());
        Map<String, String> map = new ArrayMap<>();
        Gson gson = new Gson();
        String data = gson.toJson(criteria);
        try {
            data = CryptoUtil.encrypt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("data", data);
        apiService.getUserBehavior(map).enqueue(new Callback<UserBehaviorResponse>() {
            @Override
            public void onResponse(Call<UserBehaviorResponse> call, Response<UserBehaviorResponse> response) {
                UserBehaviorResponse resp = response.body();
                if (resp != null && resp.status == 0) {

                    ToastUtil.show(resp.msg);
                } else {
                    if (action.equals("unlike")) {
                        entity.setUnlike("1");
                        buryImage.setSelected(true);
                        goodView.show(buryCountText);
                    } else if (action.equals("great")) {
                        entity.setIsGreat("1");
                        goodImage.setSelected(true);
                        goodView.show(goodCountText);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserBehaviorResponse> call, Throwable t) {

            }
        });
    }

    private boolean loaded = false;

    /**
     * Requests one native express ad at full width and automatic height. Its video option sets
     * autoplay policy 0; the result arrives in onADLoaded or onNoAD.
     */
    private void loadAd() {
        try {
            nativeExpressAD = new NativeExpressAD(getContext(), createAdSize(), "YOUR_APP_ID", "YOUR_POS_ID",
                    this);

            nativeExpressAD.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(0)
                    .setAutoPlayMuted(true) // Auto play videos are played with mute
                    .build()); // Set video option
            nativeExpressAD.loadAD(1);
        } catch (NumberFormatException e) {
            // A NumberFormatException from building the ad is turned into a toast.
            Toast.makeText(getContext(), "请输入合法的宽高数值", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The ad currently shown in adContainer, destroyed when a new ad replaces it and in onDestroy.
     */
    private NativeExpressADView adView;
    private NativeExpressAD nativeExpressAD;
    private ViewGroup adContainer;
    private static final String TAG = DetailFragment.class.getSimpleName();
    /**
     * Adds the headers for the content type, then starts the first comment page, the liker list
     * and the ad. For a video item the player header is added before the info header, which gives
     * the positions 0 and 1 that onScrolled checks.
     */
    @Override
    public void fetchData() {
        loaded = true;
        // The content type strings are compared exactly as the server's type values; an unmatched
        // type gets no header.
        if ("vedio".equals(entity.getContentType())) {
            View headerView = createVideoInfoHeader();
            View videoView = createVideoHeader();
            commentAdapter.addHeaderView(videoView);
            commentAdapter.addHeaderView(headerView);


        }else if ("funnyText".equals(entity.getContentType())) {
          View headerView =   createPieceHeader();
            commentAdapter.addHeaderView(headerView);
        } else if ("image".equals(entity.getContentType())) {
            View headerView =   createImageHeader();
            commentAdapter.addHeaderView(headerView);
        }

        loadComments(1);
        loadGoodList();
loadAd();

    }
    /**
     * True while the video player is in its small window; the scroll listener sets and clears it.
     */
    private boolean videoAttached;

    @Override
    public void onInvisible() {
        // Playback is released and the player reset only if it is playing when the page becomes
        // invisible.
        if (videoPlayer != null&&videoPlayer.currentState==JZVideoPlayer.CURRENT_STATE_PLAYING) {
            JZVideoPlayer.releaseAllVideos();
            videoPlayer.onStateNormal();
        }
    }
    private ADSize createAdSize() {
        return new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * The shown ad is destroyed together with the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != adView) {
            adView.destroy();
        }
    }
    /**
     * Replaces any previous ad: it is destroyed, the container is made visible and emptied, and
     * the first ad in the list is added and rendered. loadAD(1) asks for one ad, and index 0 is
     * read without a size check.
     */
    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        Log.i(TAG, "onADLoaded: " + adList.size());
        if (adView != null) {
            adView.destroy();
        }
        if (adContainer.getVisibility() != View.VISIBLE) {
            adContainer.setVisibility(View.VISIBLE);
        }
        if (adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
        }
        adView = adList.get(0);
        adContainer.addView(adView);
        adView.render();
    }
    @Override
    public void onRenderFail(NativeExpressADView adView) {
        Log.i(TAG, "onRenderFail");
    }
    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        Log.i(TAG, "onRenderSuccess");
    }
    @Override
    public void onADClicked(NativeExpressADView adView) {
        Log.i(TAG, "onADClicked");
    }
    @Override
    public void onADExposure(NativeExpressADView adView) {
        Log.i(TAG, "onADExposure");
    }
    @Override
    public void onADClosed(NativeExpressADView adView) {
        // Closing the ad empties and hides its container; the container is left as it is if it has
        // no children.
        Log.i(TAG, "onADClosed");
        if (adContainer != null && adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
    }
    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
        Log.i(TAG, "onADLeftApplication");
    }
    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {
        Log.i(TAG, "onADOpenOverlay");
    }
    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {
        Log.i(TAG, "onADCloseOverlay");
    }
    @Override
    public void onNoAD(AdError error) {
        Log.i(TAG, String.format("onNoAD, error code: %d, error msg: %s", error.getErrorCode(),
                error.getErrorMsg()));
    }
}

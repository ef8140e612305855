/*
 * Shows one comment as a list header with its replies paged underneath, and lets the user like it,
 * share the content it belongs to and post a reply. onCreate picks the comment from the shared
 * DataCache list at the intent's position and wires up the input and send button. initView then
 * builds the header and adapter and starts the first load. loadComments, recordAction and
 * sendComment each serialize a criteria object to JSON, encrypt it into a "data" entry and enqueue
 * a Retrofit call. The comments list is shared state: paging appends to it, a refresh or a
 * successful reply replaces its contents, and item clicks index into it.
 */
package com.eltarex.youle.activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.eltarex.youle.R;
import com.eltarex.youle.cache.DataCache;
import com.eltarex.youle.adapter.ChildCommentAdapter;
import com.eltarex.youle.bean.AddCommentCriteria;
import com.eltarex.youle.bean.AddCommentResponse;
import com.eltarex.youle.bean.CommentsCriteria;
import com.eltarex.youle.bean.CommentsEntity;
import com.eltarex.youle.bean.CommentsResponse;
import com.eltarex.youle.bean.DataListEntity;
import com.eltarex.youle.bean.UserBehaviorCriteria;
import com.eltarex.youle.bean.UserBehaviorResponse;
import com.eltarex.youle.net.crypto.CryptoUtil;
import com.eltarex.youle.net.api.ApiService;
import com.eltarex.youle.net.api.RetrofitClient;
import com.eltarex.youle.util.DateUtil;
import com.eltarex.youle.util.NetworkUtil;
import com.eltarex.youle.util.NumberUtil;
import com.eltarex.youle.util.ShareUtil;
import com.eltarex.youle.util.StringUtil;
import com.eltarex.youle.util.TimeUtil;
import com.eltarex.youle.util.ToastUtil;
import com.eltarex.youle.util.UserUtil;
import com.eltarex.youle.view.SwipeBackActivity;
import com.eltarex.youle.view.SwipeBackLayout;
import com.wx.goodview.GoodView;
import com.yinglan.keyboard.HideUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class CommentDetailActivity extends SwipeBackActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ChildCommentAdapter adapter;
    /**
     * This same list instance is handed to the adapter through setNewData, so clear and addAll in
     * the callbacks change what the adapter shows.
     */
    private List<CommentsEntity> comments = new ArrayList<>();
    View headerView;
    private CommentsEntity comment;
    /**
     * Index into DataCache's comment list, taken from the "position" extra; the header comment is
     * read from that list, so the list must be populated when this screen opens.
     */
    private int position;
    private DataListEntity contentEntity;
    private String contentId;
    private ImageView closeButton;
    private EditText commentInput;
    private TextView sendButton;

    /**
     * Only type 1 fills in the header; any other type returns the bare inflated layout with just
     * the click listener. The method reads comment and recyclerView, and its like handler uses
     * goodView, so onCreate must set these before initView calls it. The parent is passed only for
     * layout params, with attachToRoot false so the adapter can add the view itself.
     */
    private View createHeaderView(int type, View.OnClickListener listener) {
        View view = getLayoutInflater().inflate(R.layout.comment_header_layout, (ViewGroup) recyclerView.getParent(), false);

        if (type == 1) {
            // Releases every JZVideoPlayer video before this header is shown.
            JZVideoPlayer.releaseAllVideos();
           final ImageView iv = (ImageView) view.findViewById(R.id.iv_header);
            Glide.with(CommentDetailActivity.this).load(comment.getImgUrl())
                    .centerCrop()
                    .bitmapTransform(new CropCircleTransformation(Glide.get(CommentDetailActivity.this).getBitmapPool()))
                    .placeholder(R.drawable.default_round_head)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(iv);
            ImageView shareImageView = (ImageView) view.findViewById(R.id.iv_share);
            shareImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareUtil.share(CommentDetailActivity.this, contentEntity);
                }
            });
            TextView dateView = (TextView) view.findViewById(R.id.tv_date);
            dateView.setText(DateUtil.format(comment.getCommentTime()));

            TextView nameView = (TextView) view.findViewById(R.id.tv_name);
            nameView.setText(comment.getNickName());


            LinearLayout goodLayout = (LinearLayout) view.findViewById(R.id.good_layout);

            ImageView goodImageView = (ImageView) view.findViewById(R.id.good);

            // Only the exact string "1" counts as already liked; null or any other value shows the
            // unselected state.
            if ("1".equals(comment.getIsGreat())) {
                goodImageView.setSelected(true);
            } else {
                goodImageView.setSelected(false);
            }
            final TextView greatCntView = (TextView) view.findViewById(R.id.tv_good);
            greatCntView.setText(comment.getGreatCnt());
            goodLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selected icon blocks repeat likes with a toast. Otherwise the action is
                    // reported to the server, and then the local entity is updated: isGreat
                    // becomes "1", the count string goes through NumberUtil.plusOne, and the add
                    // flag is set. Because the entity is the object held in DataCache, other
                    // holders of that list see these changes. The +1 animation then plays over the
                    // count label.
                    if (goodImageView.isSelected()) {
                        ToastUtil.show(getString(R.string.operated_great));
                    } else {
                        recordAction("great");
                        comment.setIsGreat("1");
                        comment.setGreatCnt(NumberUtil.plusOne(comment.getGreatCnt()));
                        goodImageView.setSelected(true);
                        comment.setAdd(true);
                        CommentDetailActivity.this.goodView.show(greatCntView);
                        greatCntView.setText(comment.getGreatCnt());
                    }
                }
            });

            TextView contentView = (TextView) view.findViewById(R.id.tv_comment);
            contentView.setText(comment.getComment());

            // Kept as a field so that sendComment can refresh the reply count text after a
            // successful post; it is only assigned when the header is built with type 1.
            commentCountView = (TextView) view.findViewById(R.id.comment_count);
            commentCountView.setText("全部评论(" + comment.getCnt() + ")");
        }

        view.setOnClickListener(listener);
        return view;
    }

    GoodView goodView;
    TextView commentCountView;

    /**
     * pageType 1 refreshes from the start: it sends an empty dataTime and clears the list on
     * success. pageType 0 loads the next page, using the last loaded reply's commentTime as the
     * cursor. Load-more is disabled while the request runs so the adapter cannot fire a second
     * one.
     */
    private void loadComments(final int pageType) {
        adapter.setEnableLoadMore(false);
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        CommentsCriteria commentsCriteria = new CommentsCriteria();
        commentsCriteria.setContentId(contentId);
        commentsCriteria.setCommentId(comment.getCid());
        commentsCriteria.setCtime(TimeUtil.getCurrentTime());
        commentsCriteria.setUserid(UserUtil.getUserId());
        // For example, with 10 replies loaded, paging sends comments.get(9).getCommentTime(); with
        // none loaded it falls back to an empty dataTime, like a refresh.
        if (pageType == 0 && comments != null && comments.size() != 0) {
            commentsCriteria.setDataTime(comments.get(comments.size() - 1).getCommentTime());
        } else {
            commentsCriteria.setDataTime("");
        }

        Map<String, String> body = new ArrayMap<String, String>();

        String json = new Gson().toJson(commentsCriteria);
        try {
            json = CryptoUtil.encrypt(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        body.put("data", json);
        Call<CommentsResponse> call = apiService.getCommentList(body);
        call.enqueue(new Callback<CommentsResponse>() {
            @Override
            public void onResponse(Call<CommentsResponse> call, Response<CommentsResponse> response) {
                // A missing body is routed through onFailure with a null throwable, so the adapter
                // leaves its loading state and shows its load-failed state.
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                List<CommentsEntity> result = response.body().getData();
                if (pageType == 1) {
                    comments.clear();
                }
                if (result != null) {
                    comments.addAll(result);
                }
                adapter.setNewData(comments);
                // A page of 10 or more may have more after it, so load-more is switched back on.
                // For example, 10 results keep paging, while 7 or none end it with loadMoreEnd.
                if (result != null && result.size() >= 10) {
                    adapter.setEnableLoadMore(true);
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd();
                }
            }


            @Override
            public void onFailure(Call<CommentsResponse> call, Throwable t) {
                // Re-enabling load-more lets the user retry from the failed state.
                adapter.setEnableLoadMore(true);
                adapter.loadMoreFail();
            }
        });
    }

    /**
     * Reports an action on this comment, sending the comment's cid as contentId and "comment" as
     * the type. A server message is shown only for status 0, and a failure is ignored.
     */
    private void recordAction(final String action) {
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        UserBehaviorCriteria ubCriteria = new UserBehaviorCriteria();
        ubCriteria.setUserid(UserUtil.getUserId());
        ubCriteria.setContentId(comment.getCid());
        ubCriteria.setContentType("comment");
        ubCriteria.setAction(action);
        ubCriteria.setCtime(TimeUtil.getCurrentTime());

        Map<String, String> body = new ArrayMap<String, String>();

        String json = new Gson().toJson(ubCriteria);
        try {
            json = CryptoUtil.encrypt(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        body.put("data", json);
        Call<UserBehaviorResponse> call = apiService.getUserBehavior(body);
        call.enqueue(new Callback<UserBehaviorResponse>() {
            @Override
            public void onResponse(Call<UserBehaviorResponse> call, Response<UserBehaviorResponse> response) {
                UserBehaviorResponse result = response.body();
                if (result != null && result.status == 0) {
                    ToastUtil.show(result.msg);
                }
            }

            @Override
            public void onFailure(Call<UserBehaviorResponse> call, Throwable t) {

            }
        });
    }

    private void initView() {
        adapter = new ChildCommentAdapter(this, null);
        // The header's own click opens the comment author's homepage; its like and share views
        // have their own listeners.
        headerView = createHeaderView(1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_ph = new Intent(CommentDetailActivity.this, PersonalHomepageActivity.class);
                intent_ph.putExtra("authorId", comment.getUserid());
                startActivity(intent_ph);
            }
        });
        adapter.addHeaderView(headerView);
        // Passing recyclerView ties the load-more trigger to this list's scrolling.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onLoadMore();
            }
        }, recyclerView);

        LinearLayoutManager layoutManage = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManage);
        // The request is asynchronous, so starting it before setAdapter works: the response
        // arrives later and feeds the adapter through setNewData.
        loadComments(1);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Name and avatar taps both open the homepage of the reply at this position in
                // comments. Share always shares the parent content, not the reply.
                switch (view.getId()) {
                    case R.id.lly_name:
                        Intent intent_ph = new Intent(CommentDetailActivity.this, PersonalHomepageActivity.class);
                        intent_ph.putExtra("authorId", comments.get(position).getUserid());
                        startActivity(intent_ph);
                        break;
                    case R.id.iv_header:
                        Intent intent = new Intent(CommentDetailActivity.this, PersonalHomepageActivity.class);
                        intent.putExtra("authorId", comments.get(position).getUserid());
                        startActivity(intent);
                        break;
                    case R.id.iv_share:
                        ShareUtil.share(CommentDetailActivity.this, contentEntity);
                        break;
                }

            }
        });
    }


    private void onLoadMore() {
        loadComments(0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.gray));
        comment = (CommentsEntity) getIntent().getSerializableExtra("entity");
        position = getIntent().getIntExtra("position", 0);
        // The comment shown is the cached entity itself, so likes and reply counts changed here
        // update the object in DataCache.
        comment = DataCache.getInstance().getCommentList().get(position);
        contentEntity = (DataListEntity) getIntent().getSerializableExtra("contententity");
        contentId = getIntent().getStringExtra("contentid");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        goodView = new GoodView(this);
        // Each like shows an orange "+1" at size 12 over the count label through goodView.show.
        goodView.setTextInfo("+1", Color.parseColor("#FFA015"), 12);
        commentInput = (EditText) findViewById(R.id.et_comment);

        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sendButton = (TextView) findViewById(R.id.tv_send);
        sendButton.setOnClickListener(this);

        // Send is visible only while the input has focus; whether it is enabled is decided
        // separately by the text watcher.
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
            public void afterTextChanged(Editable edt) {
                System.out.println("这里可以实现所输即所得，用户输入的同时可以立即在这里根据输入内容执行操作，显示搜索结果！");
                // Send stays disabled while StringUtil.isEmpty reports the text empty. Clearing
                // the field after a post therefore disables it again through this watcher.
                if (StringUtil.isEmpty(commentInput.getText().toString())) {
                    sendButton.setEnabled(false);
                } else {
                    sendButton.setEnabled(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("监听EditText输入内容的变化，在这里可以监听输入内容的长度。");
            }
        });
        initView();
        //设置拖拽关闭
        setDragEdge(SwipeBackLayout.DragEdge.TOP);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_send:
                // Repeats the empty check so that an empty field never reaches sendComment from
                // this button.
                if (!StringUtil.isEmpty(commentInput.getText().toString())) {
                    sendComment();
                }
                break;
        }
    }

    /**
     * Posts the input as a reply whose pcid is the header comment's cid. Without a network it only
     * shows the network error and sends nothing.
     */
    private void sendComment() {
        if (NetworkUtil.isNetworkAvailable()) {
            ApiService apiService = RetrofitClient.createService(ApiService.class);
            AddCommentCriteria acCriteria = new AddCommentCriteria();
            acCriteria.setPcid(comment.getCid());
            acCriteria.setCtime(TimeUtil.getCurrentTime());
            acCriteria.setContentId(contentId);
            acCriteria.setUserid(UserUtil.getUserId());
            acCriteria.setComment(commentInput.getText().toString());

            Map<String, String> body = new ArrayMap<>();

            String json = new Gson().toJson(acCriteria);
            try {
                json = CryptoUtil.encrypt(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            body.put("data", json);
            Call<AddCommentResponse> call = apiService.commitComment(body);
            call.enqueue(new Callback<AddCommentResponse>() {
                @Override
                public void onResponse(Call<AddCommentResponse> call, Response<AddCommentResponse> response) {
                    AddCommentResponse result = response.body();
                    // On any non-null body, the header's reply count goes up by one. If the server
                    // returns a reply list, it replaces the local list instead of being appended,
                    // so the next load-more uses the last returned reply as its cursor.
                    if (result != null) {
                        comment.setCnt(NumberUtil.plusOne(comment.getCnt()));
                        commentCountView.setText("全部评论(" + comment.getCnt() + ")");
                        List<CommentsEntity> replies = result.getData();
                        if (replies != null) {
                            comments.clear();
                            comments.addAll(replies);
                        }
                        adapter.notifyDataSetChanged();
                        // Clearing the text also disables send through the text watcher before the
                        // keyboard is hidden.
                        commentInput.setText("");
                        HideUtil.hideSoftKeyboard(CommentDetailActivity.this);
                    }
                }


                @Override
                public void onFailure(Call<AddCommentResponse> call, Throwable t) {

                }
            });
        } else {
            NetworkUtil.showNetworkError();
        }
    }

}

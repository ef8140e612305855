/*
 * Binds comment entities into a two-type list and lets the user like each comment once. The
 * constructor maps view type 1 to the hot-comment layout and type 2 to the normal layout. convert
 * casts each item to CommentsEntity and passes it to bindComment, which fills the row and sets the
 * like count and like state. It also attaches a like handler that marks the entity, plays the
 * shared GoodView animation and calls sendUserBehavior to post an encrypted record to the server.
 * The adapter registers itself for item and child clicks, and both callbacks have empty bodies.
 */
package com.eltarex.youle.adapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.graphics.Color;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.eltarex.youle.R;
import com.eltarex.youle.bean.CommentsEntity;
import com.eltarex.youle.bean.UserBehaviorCriteria;
import com.eltarex.youle.bean.UserBehaviorResponse;
import com.eltarex.youle.net.api.ApiService;
import com.eltarex.youle.net.api.RetrofitClient;
import com.eltarex.youle.net.crypto.CryptoUtil;
import com.eltarex.youle.util.DateUtil;
import com.eltarex.youle.util.NumberUtil;
import com.eltarex.youle.util.StringUtil;
import com.eltarex.youle.util.TimeUtil;
import com.eltarex.youle.util.ToastUtil;
import com.eltarex.youle.util.UserUtil;
import com.wx.goodview.GoodView;

import java.util.List;
import java.util.Map;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ChildCommentAdapter extends BaseMultiItemQuickAdapter implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * One GoodView serves every row: each new like floats its "+1" over the count text of the row
     * that was tapped.
     */
    GoodView goodView;

    /**
     * The types 1 and 2 must equal the item type each CommentsEntity reports, because
     * BaseMultiItemQuickAdapter picks a row's layout by that value.
     */
    public ChildCommentAdapter(Context context, List<CommentsEntity> data) {
        super(data);
        goodView = new GoodView(context);
        goodView.setTextInfo("+1", Color.parseColor("#FFA015"), 12);
        addItemType(1, R.layout.item_comment_hot);
        addItemType(2, R.layout.item_comment_normal);
        setOnItemClickListener(this);
        setOnItemChildClickListener(this);
    }

    /**
     * Builds a record holding the current user id, the comment's cid as content id, content type
     * "comment", the given action and the current time. The record is turned into JSON with Gson,
     * encrypted, and sent as the single form field "data". enqueue makes the call asynchronous, so
     * this method returns before any answer arrives.
     */
    private void sendUserBehavior(CommentsEntity entity, final String action) {
        ApiService service = RetrofitClient.createService(ApiService.class);
        UserBehaviorCriteria userBehaviorCriteria = new UserBehaviorCriteria();
        userBehaviorCriteria.setUserid(UserUtil.getUserId());
        userBehaviorCriteria.setContentId(entity.getCid());
        userBehaviorCriteria.setContentType("comment");
        userBehaviorCriteria.setAction(action);
        userBehaviorCriteria.setCtime(TimeUtil.getCurrentTime());
        Map<String, String> map = new ArrayMap<>();
        Gson gson = new Gson();
        String dataJson = gson.toJson(userBehaviorCriteria);
        try {
            dataJson = CryptoUtil.encrypt(dataJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("data", dataJson);
        service.getUserBehavior(map).enqueue(new Callback<UserBehaviorResponse>() {
            @Override
            public void onResponse(Call<UserBehaviorResponse> call, Response<UserBehaviorResponse> response) {
                UserBehaviorResponse body = response.body();
                // A toast with the server's msg appears only when a body arrived and its status is
                // 0; a null body and any onFailure show nothing.
                if (body != null && body.status == 0) {
                    ToastUtil.show(body.msg);
                }
            }

            @Override
            public void onFailure(Call<UserBehaviorResponse> call, Throwable t) {}
        });
    }

    @Override
    protected void convert(final BaseViewHolder helper, Object item) {
        bindComment(helper, (CommentsEntity) item);
    }

    /**
     * Runs on every bind, including recycled rows, so each view state set here is set on both
     * branches of each condition.
     */
    protected void bindComment(final BaseViewHolder holder, final CommentsEntity item) {
        ImageView imageView = holder.getView(R.id.iv_header);
        // The avatar is center-cropped, then cut into a circle using Glide's bitmap pool, with the
        // round default head shown until it loads; DiskCacheStrategy.ALL caches both the source
        // and the transformed image.
        Glide.with(mContext)
                .load(item.getImgUrl())
                .centerCrop().placeholder(R.drawable.default_round_head)
                .bitmapTransform(new CropCircleTransformation(Glide.get(mContext).getBitmapPool()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
        holder.setText(R.id.tv_comment, item.getComment());
        holder.setText(R.id.tv_name, item.getNickName());
        holder.setText(R.id.tv_date, DateUtil.format(item.getCommentTime()));
        // These ids become child-click targets, so taps on them reach onItemChildClick with the
        // row's position.
        holder.addOnClickListener(R.id.iv_share);
        holder.addOnClickListener(R.id.good_layout);
        holder.addOnClickListener(R.id.lly_name);
        holder.addOnClickListener(R.id.iv_header);
        final ImageView goodImage = holder.getView(R.id.good);
        final TextView goodText = holder.getView(R.id.tv_good);
        final LinearLayout goodLayout = holder.getView(R.id.good_layout);
        // The base count is greatCnt, or "0" when it is empty; the liked branch below replaces
        // this text.
        holder.setText(R.id.tv_good, StringUtil.isEmpty(item.getGreatCnt()) ? "0" : item.getGreatCnt());
        // A comment already liked by the user shows NumberUtil.plusOne of greatCnt, or "1" when
        // greatCnt is empty, and its icon is selected.
        if ("1".equals(item.getIsGreat())) {
            goodImage.setSelected(true);
            holder.setText(R.id.tv_good, StringUtil.isEmpty(item.getGreatCnt()) ? "1" : NumberUtil.plusOne(item
                    .getGreatCnt()));
        } else {
            // Clearing the selection matters because a recycled row may still carry the selected
            // icon of a liked comment.
            goodImage.setSelected(false);
        }
        goodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the icon's selected state, not the entity flag, marks a repeat tap; a
                // repeat only shows the already-liked message and sends nothing.
                if (goodImage.isSelected()) {
                    ToastUtil.show(mContext.getString(R.string.operated_great));
                } else {
                    // Setting isGreat makes the next bind of this entity take the liked branch
                    // above.
                    item.setIsGreat("1");
                    goodImage.setSelected(true);
                    goodView.show(goodText);
                    // After a tap the shown count adds one, as a bind of a liked row does, and the
                    // action is reported to the server as "great".
                    goodText.setText(NumberUtil.plusOne(item.getGreatCnt()));
                    sendUserBehavior(item, "great");
                }
            }
        });
        // Only hot rows (type 1) show the reply count, formatted into the view_reply string with
        // getCnt(), and make it clickable; normal rows add nothing.
        switch (holder.getItemViewType()) {
            case 1:
                holder.setText(R.id.tv_comment_count, String.format(mContext.getString(R.string.view_reply),
                        item.getCnt()));
                holder.addOnClickListener(R.id.tv_comment_count);
                break;
            case 2:
                break;
        }
    }

    /**
     * Child clicks from the ids registered in bindComment arrive here with the clicked position.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {}

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {}
}

/*
 * Lists the comments shown in the personal center, each with a circular avatar, date, comment
 * text, nickname and the commented content's title. The adapter handles its own child clicks. A
 * tap on the avatar or the name opens PersonalHomepageActivity for the comment's user. A tap on
 * the title opens SingleDetailActivity for the commented content. In each case the clicked
 * position selects the entity from mData.
 */
package com.eltarex.youle.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eltarex.youle.R;
import com.eltarex.youle.activity.PersonalHomepageActivity;
import com.eltarex.youle.activity.SingleDetailActivity;
import com.eltarex.youle.bean.PersonalCenterCommentListEntity;
import com.eltarex.youle.util.DateUtil;

import java.util.List;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MineCommentAdapter extends BaseMultiItemQuickAdapter implements BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter
        .OnItemClickListener {

    /**
     * Type 0 is the only layout, so each PersonalCenterCommentListEntity must report item type 0;
     * the adapter registers itself so child taps reach onItemChildClick.
     */
    public MineCommentAdapter(Context context, List<PersonalCenterCommentListEntity> data) {
        super(data);
        addItemType(0, R.layout.item_mine_comment);
        setOnItemChildClickListener(this);
        setOnItemClickListener(this);
    }

    /**
     * The three ids registered at the end are the only ones that onItemChildClick acts on.
     */
    protected void bindMineComment(BaseViewHolder holder, PersonalCenterCommentListEntity item) {
        ImageView imageView = holder.getView(R.id.iv_header);
        Glide.with(mContext)
                .load(item.getImgUrl())
                .centerCrop().placeholder(R.drawable.default_round_head)
                .bitmapTransform(new CropCircleTransformation(Glide.get(mContext).getBitmapPool()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
        holder.setText(R.id.tv_date, DateUtil.format(item.getCommentTime()));
        holder.setText(R.id.tv_comment, item.getComment());
        holder.setText(R.id.tv_name, item.getNickName());
        // The title is prefixed with "#", so a title "Cats" shows as "#Cats".
        holder.setText(R.id.tv_content_title, "#" + item.getTitle());
        holder.addOnClickListener(R.id.lly_name);
        holder.addOnClickListener(R.id.iv_header);
        holder.addOnClickListener(R.id.tv_content_title);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindMineComment(helper, (PersonalCenterCommentListEntity) item);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // position indexes mData directly, so the clicked row's entity supplies the id put into
        // each Intent.
        switch (view.getId()) {
            // Avatar and name taps do the same thing: the comment's userid goes into the
            // "authorId" extra for the homepage screen.
            case R.id.iv_header:
                Intent authorIntent = new Intent(mContext, PersonalHomepageActivity.class);
                authorIntent.putExtra("authorId", ((PersonalCenterCommentListEntity) mData.get(position)).getUserid());
                mContext.startActivity(authorIntent);
                break;
            case R.id.lly_name:
                Intent authorIntent1 = new Intent(mContext, PersonalHomepageActivity.class);
                authorIntent1.putExtra("authorId", ((PersonalCenterCommentListEntity) mData.get(position)).getUserid());
                mContext.startActivity(authorIntent1);
                break;
            // A title tap passes the comment's contentId as the "contentId" extra to the detail
            // screen.
            case R.id.tv_content_title:
                Intent intent = new Intent(mContext, SingleDetailActivity.class);
                intent.putExtra("contentId", ((PersonalCenterCommentListEntity) mData.get(position)).getContentId());
                mContext.startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }
}

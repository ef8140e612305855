/*
 * Binds AttentionAndFansEntity items into a single row layout (view type 1). Each row shows a
 * circular avatar, the nickname and an attention label. convert casts every item and passes it to
 * bindFanItem. The label's text follows the entity's attention flag, and the label is hidden on
 * the current user's own row. The label and the whole row are registered as child-click targets.
 */
package com.eltarex.youle.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eltarex.youle.R;
import com.eltarex.youle.bean.AttentionAndFansEntity;
import com.eltarex.youle.util.UserUtil;

import java.util.List;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class FansAndFocusAdapter extends BaseMultiItemQuickAdapter implements BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.OnItemClickListener {

    /**
     * The list must hold AttentionAndFansEntity objects, since convert casts every item to that
     * type.
     */
    public FansAndFocusAdapter(Context context, List<AttentionAndFansEntity> data) {
        super(data);
        addItemType(1, R.layout.item_fans);
    }

    /**
     * Rows are filled only when the view type is 1, the single type mapped in the constructor.
     */
    protected void bindFanItem(final BaseViewHolder holder, final AttentionAndFansEntity item) {
        switch (holder.getItemViewType()) {
            case 1:
                final ImageView imageView = holder.getView(R.id.iv_header);
                // Avatar is center-cropped and drawn as a circle, with the round default head
                // while loading and full disk caching.
                Glide.with(mContext)
                        .load(item.getImg())
                        .placeholder(R.drawable.default_round_head).centerCrop()
                        .bitmapTransform(new CropCircleTransformation(Glide.get(mContext).getBitmapPool()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
                holder.setText(R.id.tv_name, item.getNickName());
                TextView textView = holder.getView(R.id.tv_attention);
                // getUserid() must not be null, or this call throws. For the current user's own
                // row, the follow toggle is hidden (a reused row shows it again first).
                textView.setVisibility(View.VISIBLE);
                if(item.getUserid().equals(UserUtil.getUserId())){
                    textView.setVisibility(View.GONE);
                }
                // An attention value of "1" shows the attentioned label; any other value,
                // including null, shows unattention.
                if ("1".equals(item.getAttention())) {
                    textView.setText(R.string.attentioned);
                } else {
                    textView.setText(R.string.unattention);
                }
                // Both the label and the whole row become child-click targets, reported with the
                // row position.
                holder.addOnClickListener(R.id.tv_attention);
                holder.addOnClickListener(R.id.item_view);
                break;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindFanItem(helper, (AttentionAndFansEntity) item);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }
}

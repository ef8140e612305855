/*
 * Shows a row of circular avatars from GoodListEntity items: view type 0 maps to item_good_header,
 * and convert casts each item and loads its image into iv_header.
 */
package com.eltarex.youle.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eltarex.youle.R;
import com.eltarex.youle.bean.GoodListEntity;

import java.util.List;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class GoodHeaderAdapter extends BaseMultiItemQuickAdapter {

    /**
     * The raw list must contain only GoodListEntity objects, or the cast in convert throws
     * ClassCastException; each item's type must be 0 to get the header layout.
     */
    public GoodHeaderAdapter(List data) {
        super(data);
        addItemType(0, R.layout.item_good_header);
    }

    /**
     * Only the avatar is bound for type 0; no text or click targets are set on these rows.
     */
    protected void bindHeaderItem(BaseViewHolder holder, GoodListEntity item) {
        switch (holder.getItemViewType()) {
            case 0:
                final ImageView imageView = holder.getView(R.id.iv_header);
                Glide.with(mContext)
                        .load(item.getImg())
                        .placeholder(R.drawable.default_round_head).centerCrop()
                        .bitmapTransform(new CropCircleTransformation(Glide.get(mContext).getBitmapPool()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
                break;

        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindHeaderItem(helper, (GoodListEntity) item);
    }
}

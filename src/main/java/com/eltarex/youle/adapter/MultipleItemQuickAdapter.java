/*
 * Binds a mixed feed of piece, picture, video, gif and native express ad rows to a RecyclerView,
 * choosing each row's layout from the entity's item type. bindData fills the header and bottom
 * bars where the layout has them, then a per-type branch sizes the media to the screen width and
 * loads it with Glide. Like and dislike taps change the entity in place, so a rebind shows the
 * same state, and report the action through sendBehavior, which also runs when a video starts
 * playing. Recycled rows have their Glide loads cleared, and ad rows keep an ad view that is
 * already attached.
 */
package com.eltarex.youle.adapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.eltarex.youle.R;
import com.eltarex.youle.base.BaseApplication;
import com.eltarex.youle.bean.DataListEntity;
import com.eltarex.youle.bean.UserBehaviorCriteria;
import com.eltarex.youle.bean.UserBehaviorResponse;
import com.eltarex.youle.net.api.ApiService;
import com.eltarex.youle.net.api.RetrofitClient;
import com.eltarex.youle.net.crypto.CryptoUtil;
import com.eltarex.youle.util.DensityUtil;
import com.eltarex.youle.util.NumberUtil;
import com.eltarex.youle.util.ScreenUtil;
import com.eltarex.youle.util.StringUtil;
import com.eltarex.youle.util.TimeUtil;
import com.eltarex.youle.util.ToastUtil;
import com.eltarex.youle.util.UserUtil;
import com.eltarex.youle.video.CustomVideoPlayer;
import com.wx.goodview.GoodView;

import java.util.List;
import java.util.Map;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.BlurTransformation;

public class MultipleItemQuickAdapter extends BaseMultiItemQuickAdapter<DataListEntity, BaseViewHolder> {

    /**
     * Floating orange "+1" effect, shared by all rows, shown above a count when a like or dislike
     * tap is accepted.
     */
    GoodView goodView;
    private int blueColor;
    private int bluePressedColor;

    private int gray8Color;
    private int gray6Color;
    /**
     * Screen width read once at construction; picture, gif and video rows are all laid out to this
     * width.
     */
    int screenWidth;

    /**
     * Registers the item-type to layout pairs the base adapter inflates from: 6 piece, 2 picture,
     * 4 video, 5 gif, 7 express ad. The switch in bindData uses the same numbers.
     */
    public MultipleItemQuickAdapter(Context context, List data) {
        super(data);
        addItemType(6, R.layout.item_piece);
        addItemType(2, R.layout.item_picture);
        addItemType(4, R.layout.item_video);
        addItemType(5, R.layout.item_gif);
        addItemType(7, R.layout.item_express_ad);
        goodView = new GoodView(context);
        goodView.setTextInfo("+1", Color.parseColor("#FFA015"), 12);
        blueColor = ContextCompat.getColor(context, R.color.app_color_blue_2);
        bluePressedColor = ContextCompat.getColor(context, R.color.app_color_blue_2_pressed);
        gray8Color = QMUIResHelper.getAttrColor(context, R.attr.qmui_config_color_gray_8);
        gray6Color = QMUIResHelper.getAttrColor(context, R.attr.qmui_config_color_gray_6);
        screenWidth = ScreenUtil.getScreenWidth();
    }


    /**
     * Called by the base adapter for every row it binds, including rebinds of recycled holders.
     */
    @Override
    protected void convert(BaseViewHolder helper, DataListEntity entity) {
        bindData(helper, entity);
    }

    /**
     * Builds a behavior record holding the current user, the entity's content id and type, the
     * action and the current time. It is serialized with Gson, encrypted with CryptoUtil and sent
     * as the single form field "data". The call runs asynchronously, and a reply with status 0
     * shows the server's msg as a toast.
     */
    private void sendBehavior(DataListEntity entity, String action) {
        ApiService service = RetrofitClient.createService(ApiService.class);
        UserBehaviorCriteria criteria = new UserBehaviorCriteria();
        criteria.setUserid(UserUtil.getUserId());
        criteria.setContentId(entity.getContenId());
        criteria.setContentType(entity.getContentType());
        criteria.setAction(action);
        criteria.setCtime(TimeUtil.getCurrentTime());
        Map<String, String> map = new ArrayMap<>();
        String dataJson = new Gson().toJson(criteria);

        try {
            dataJson = CryptoUtil.encrypt(dataJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        map.put("data", dataJson);

        Call<UserBehaviorResponse> call = service.getUserBehavior(map);
        call.enqueue(new Callback<UserBehaviorResponse>() {
            @Override
            public void onResponse(Call<UserBehaviorResponse> call, Response<UserBehaviorResponse> response) {
                UserBehaviorResponse body = response.body();
                if (body != null && body.status == 0) {
                    ToastUtil.show(body.msg);
                }
            }

            @Override
            public void onFailure(Call<UserBehaviorResponse> call, Throwable t) {

            }
        });
    }


    /**
     * Removes the row of adView; position is where the ad was put, and rows may have moved since.
     */
    public void removeAdItem(int position, NativeExpressADView adView) {
        // Scans the whole list for the row whose ad entity is this same view object. The loop does
        // not stop early, so the last match wins, and when nothing matches the passed position is
        // used unchanged.
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getAdEntity() == adView) {
                position = i;
            }
        }
        // notifyItemRemoved lets RecyclerView animate just that row out, and the range change then
        // rebinds the rows that remain.
        mData.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(0, mData.size() - 1);
    }

    public void addItem(int position, DataListEntity newEntity) {

        // Only the index of an existing row is accepted, so a position equal to size (an append)
        // is rejected, as is a null entity.
        if (position < 0 || position >= mData.size()) {
            return;
        }

        if (newEntity == null) {
            return;
        }

        // Inserting shifts the row at position and every row after it down by one.
        mData.add(position, newEntity);

    }


    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        // Every holder RecyclerView recycles passes through releaseImages.
        releaseImages(holder);
    }

    /**
     * Runs the base recycle handling, then clears Glide on the image views of picture (2) and gif
     * (5) rows. Clearing cancels a pending load, so it cannot finish into a holder that is now
     * bound to another entity, and it lets Glide reclaim the bitmaps.
     */
    public void releaseImages(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        switch (holder.getItemViewType()) {
            case 2:
                Glide.clear((View) holder.getView(R.id.iv_picture));
                break;
            case 5:
                Glide.clear((View) holder.getView(R.id.iv_image));
                Glide.clear((View) holder.getView(R.id.iv_gif));
                break;
        }
    }

    /**
     * 绑定数据
     */
    protected void bindData(final BaseViewHolder holder, final DataListEntity entity) {

        // Each view is looked up first because only some row layouts contain the header, bottom
        // bar or title. addOnClickListener passes their taps to the adapter's item child click
        // listener.
        if (holder.getView(R.id.item_click) != null) {
            holder.addOnClickListener(R.id.item_click);
        }

        if (holder.getView(R.id.header_layout) != null) {
            holder.addOnClickListener(R.id.header_layout);
            holder.addOnClickListener(R.id.iv_close);
            final ImageView headerView = holder.getView(R.id.iv_header);
            // The author avatar is center-cropped and cut into a circle from Glide's bitmap pool,
            // with a round default head shown while it loads.
            Glide.with(mContext)
                    .load(entity.getAuthorIcon())
                    .placeholder(R.drawable.default_round_head)
                    .centerCrop()
                    .bitmapTransform(new CropCircleTransformation(Glide.get(mContext).getBitmapPool()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(headerView);
            holder.setText(R.id.tv_name, entity.getNickName());
            holder.addOnClickListener(R.id.iv_header);
            holder.addOnClickListener(R.id.tv_name);
        }

        if (holder.getView(R.id.bottom_layout) != null) {
            holder.addOnClickListener(R.id.bottom_layout);
            final LinearLayout goodLayout = holder.getView(R.id.good_layout);
            final ImageView goodIcon = holder.getView(R.id.good);
            final TextView goodCountView = holder.getView(R.id.tv_good);
            final LinearLayout buryLayout = holder.getView(R.id.bury_layout);
            final ImageView buryIcon = holder.getView(R.id.bury);
            final TextView buryCountView = holder.getView(R.id.tv_bury);
            // When the server already marks the entity as liked, the count goes through
            // NumberUtil.plusOne once and isAdd records that. Example: greatCnt "12" becomes
            // "13" on the first bind and stays "13" on later rebinds. An empty count becomes "1".
            if ("1".equals(entity.getIsGreat())) {
                goodIcon.setSelected(true);
                if (entity.isAdd()) {
                    entity.setGreatCnt(StringUtil.isEmpty(entity.getGreatCnt()) ? "1" : entity.getGreatCnt());
                } else {
                    entity.setAdd(true);
                    entity.setGreatCnt(StringUtil.isEmpty(entity.getGreatCnt()) ? "1" : NumberUtil.plusOne(entity.getGreatCnt()));
                }
            } else {
                goodIcon.setSelected(false);
            }
            // An empty like count is shown as 0.
            holder.setText(R.id.tv_good, StringUtil.isEmpty(entity.getGreatCnt()) ? "0" : entity.getGreatCnt());
            // A tap is refused with a toast when the row is already liked or disliked, so these
            // taps give an entity at most one of the two actions. Otherwise "great" is sent and
            // the entity is marked liked, so a rebind keeps the state. isAdd is set so the bind
            // step above does not add one again, and the shown count rises by one.
            goodLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (goodIcon.isSelected()) {
                        ToastUtil.show(mContext.getString(R.string.operated_great));
                        return;
                    }

                    if (buryIcon.isSelected()) {
                        ToastUtil.show(mContext.getString(R.string.operated_unlike));
                        return;
                    }

                    sendBehavior(entity, "great");
                    entity.setIsGreat("1");
                    entity.setAdd(true);
                    goodIcon.setSelected(true);
                    goodView.show(goodCountView);
                    entity.setGreatCnt(NumberUtil.plusOne(entity.getGreatCnt()));
                    goodCountView.setText(entity.getGreatCnt());
                }
            });

            // Same handling as the like count, applied to the dislike flag and count. isAdd is the
            // same flag the like branch uses, so when both flags are "1" on a first bind, only the
            // like count is raised.
            if ("1".equals(entity.getUnlike())) {
                buryIcon.setSelected(true);
                if (entity.isAdd()) {
                    entity.setUnlikeCnt(StringUtil.isEmpty(entity.getUnlikeCnt()) ? "1" : entity.getUnlikeCnt());
                } else {
                    entity.setAdd(true);
                    entity.setUnlikeCnt(StringUtil.isEmpty(entity.getUnlikeCnt()) ? "1" : NumberUtil.plusOne(entity.getUnlikeCnt()));
                }
            } else {
                buryIcon.setSelected(false);
            }
            holder.setText(R.id.tv_bury, StringUtil.isEmpty(entity.getUnlikeCnt()) ? "0" : entity.getUnlikeCnt());
            // Mirror of the like tap: an existing like or dislike blocks it. Otherwise "unlike" is
            // sent and the dislike count rises by one.
            buryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (goodIcon.isSelected()) {
                        ToastUtil.show(mContext.getString(R.string.operated_great));
                        return;
                    }

                    if (buryIcon.isSelected()) {
                        ToastUtil.show(mContext.getString(R.string.operated_unlike));
                        return;
                    }

                    sendBehavior(entity, "unlike");
                    entity.setUnlike("1");
                    entity.setAdd(true);
                    buryIcon.setSelected(true);
                    goodView.show(buryCountView);
                    entity.setUnlikeCnt(NumberUtil.plusOne(entity.getUnlikeCnt()));
                    buryCountView.setText(entity.getUnlikeCnt());
                }
            });
            // Share and comment taps go to the item child click listener, and their counts show 0
            // when empty.
            holder.addOnClickListener(R.id.share_layout);
            holder.setText(R.id.tv_share, StringUtil.isEmpty(entity.getTransmitCnt()) ? "0" : entity.getTransmitCnt());
            holder.addOnClickListener(R.id.comment_layout);
            holder.setText(R.id.tv_comment, StringUtil.isEmpty(entity.getCommentCnt()) ? "0" : entity.getCommentCnt());
        }

        final QMUISpanTouchFixTextView titleTextView = holder.getView(R.id.tv_piece);
        // The title is also a click target in every layout that has it.
        if (titleTextView != null) {
            titleTextView.setMovementMethodDefault();
            holder.addOnClickListener(R.id.tv_piece);
        }

        // Per-type binding, using the type numbers registered in the constructor.
        switch (holder.getItemViewType()) {
            case 6:
                // An empty text hides the title view so no blank space is left for it.
                if (StringUtil.isEmpty(entity.getFunnyText())) {
                    titleTextView.setVisibility(View.GONE);
                } else {
                    titleTextView.setVisibility(View.VISIBLE);
                    titleTextView.setText(entity.getFunnyText());
                }
                break;
            case 2:
                if (StringUtil.isEmpty(entity.getTitle())) {
                    titleTextView.setVisibility(View.GONE);
                } else {
                    titleTextView.setVisibility(View.VISIBLE);
                    titleTextView.setText(entity.getTitle());
                }
                final ImageView pictureView = holder.getView(R.id.iv_picture);
                // Sizes the image box to the screen width while keeping the source aspect ratio.
                // On a 1080 px screen an 800x600 image gives ratio 0.75 and a 1080x810 box. A zero
                // width or height leaves the layout's own size.
                if (entity.getHeight() != 0 && entity.getWidth() != 0) {
                    float ratio = (float) entity.getHeight() / (float) entity.getWidth();
                    float maxHeight = (float) screenWidth * ratio;
                    ViewGroup.LayoutParams layoutParams = pictureView.getLayoutParams();
                    layoutParams.height = (int) maxHeight;
                    layoutParams.width = screenWidth;
                    pictureView.setLayoutParams(layoutParams);
                }
                // CENTER_INSIDE keeps the placeholder unstretched. onResourceReady
                // switches to FIT_XY, which the aspect-matched bounds keep undistorted. onException
                // shows the failure drawable.
                pictureView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Loaded as a bitmap through the application context, with a thumbnail at 40% of
                // the target size first and both source and result cached on disk.
                Glide.with(mContext.getApplicationContext())
                        .load(entity.getUrl())
                        .asBitmap()
                        .placeholder(R.drawable.pic_loading_default)
                        .dontAnimate()
                        .thumbnail(0.4F)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                pictureView.setScaleType(ImageView.ScaleType.FIT_XY);
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                pictureView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                pictureView.setImageResource(R.drawable.pic_loading_fail_default);
                                return false;
                            }
                        })
                        .into(pictureView);
                // Taps on the picture go to the item child click listener.
                holder.addOnClickListener(R.id.iv_picture);
                break;
            case 4:
                if (StringUtil.isEmpty(entity.getTitle())) {
                    titleTextView.setVisibility(View.GONE);
                } else {
                    titleTextView.setVisibility(View.VISIBLE);
                    titleTextView.setText(entity.getTitle());
                }
                // The player gets the video's own size plus a layout box at the screen width,
                // whose height is scaled by the aspect ratio and capped at DensityUtil.dp2px(310).
                // Example: a 640x360 video on a 1080 px screen gives 1080 / 640 * 360 = 607.5.
                // That is kept as 607 when the cap is larger, and cut to the cap otherwise.
                final CustomVideoPlayer videoPlayer = holder.getView(R.id.videoplayer);
                videoPlayer.videoWidth = entity.getWidth();
                videoPlayer.videoHeight = entity.getHeight();
                float ratioHeight = ((float) screenWidth / (float) entity.getWidth()) * (float) entity.getHeight();
                int maxVideoHeight = DensityUtil.dp2px(310.0F);
                if (ratioHeight > maxVideoHeight) {
                    videoPlayer.layoutWidth = screenWidth;
                    videoPlayer.layoutHeight = maxVideoHeight;
                } else {
                    videoPlayer.layoutWidth = screenWidth;
                    videoPlayer.layoutHeight = (int) ratioHeight;
                }
                // The cover uses CENTER_INSIDE for the placeholder and FIT_CENTER once loaded. On
                // error it shows the failure drawable on a light gray background.
                videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                Glide.with(mContext.getApplicationContext())
                        .load(entity.getImg())
                        .asBitmap()
                        .placeholder(R.drawable.pic_loading_default)
                        .thumbnail(0.1F)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                videoPlayer.thumbImageView.setImageResource(R.drawable.pic_loading_fail_default);
                                videoPlayer.thumbImageView.setBackgroundColor(mContext.getResources().getColor(R.color.color_eeeeee));
                                return false;
                            }
                        })
                        .into(videoPlayer.thumbImageView);
                // Clears the blur view's background before a copy of the same cover, blurred with
                // radius 50, is loaded into it behind the player.
                videoPlayer.blurImageView.setBackground(null);
                Glide.with(mContext.getApplicationContext())
                        .load(entity.getImg())
                        .thumbnail(0.1F)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .bitmapTransform(new BlurTransformation(mContext, Glide.get(mContext).getBitmapPool(), 50))
                        .into(videoPlayer.blurImageView);
                // The player is set up in list-window mode with the url BaseApplication's proxy
                // returns for the entity's url, plus the play count and play time.
                videoPlayer.setUp(BaseApplication.getProxy(mContext).getProxyUrl(entity.getUrl()), CustomVideoPlayer.SCREEN_WINDOW_LIST,
                        entity.getPlayCnt(), entity.getPlayTime());
                // Every start of playback reports a "play" action for this entity.
                videoPlayer.setVideoPlayListener(new CustomVideoPlayer.VideoPlayListener() {
                    @Override
                    public void onPlay() {
                        sendBehavior(entity, "play");
                    }
                });
                break;
            case 5:
                // Gif rows set the title without hiding it. They also reset the start button to
                // visible and the gif view to gone, so a recycled holder starts again from the
                // still frame.
                titleTextView.setText(entity.getTitle());
                final ImageView gifImg = holder.getView(R.id.iv_image);
                final ImageView gifView = holder.getView(R.id.iv_gif);
                final TextView startGifView = holder.getView(R.id.start_gif);
                startGifView.setVisibility(View.VISIBLE);
                gifView.setVisibility(View.GONE);
                // Same aspect-ratio sizing as picture rows.
                if (entity.getHeight() != 0 && entity.getWidth() != 0) {
                    float ratio = (float) entity.getHeight() / (float) entity.getWidth();
                    float maxHeight = (float) screenWidth * ratio;
                    ViewGroup.LayoutParams layoutParams = gifImg.getLayoutParams();
                    layoutParams.height = (int) maxHeight;
                    layoutParams.width = screenWidth;
                    gifImg.setLayoutParams(layoutParams);
                }
                gifImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // static first frame until the user starts the gif
                Glide.with(mContext.getApplicationContext())
                        .load(entity.getUrl())
                        .asBitmap()
                        .dontAnimate()
                        .placeholder(R.drawable.loading_icon_default)
                        .thumbnail(0.1F)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                gifImg.setScaleType(ImageView.ScaleType.FIT_XY);
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                gifImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                gifImg.setImageResource(R.drawable.pic_loading_fail_default);
                                return false;
                            }
                        })
                        .into(gifImg);
                // Tapping start shows the gif view at the same size and loads the animated gif
                // into it. The start button is hidden once the gif is ready; on an error the
                // button stays visible.
                startGifView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifView.setVisibility(View.VISIBLE);
                        if (entity.getHeight() != 0 && entity.getWidth() != 0) {
                            float ratio = (float) entity.getHeight() / (float) entity.getWidth();
                            float maxHeight = (float) screenWidth * ratio;
                            ViewGroup.LayoutParams layoutParams = gifView.getLayoutParams();
                            layoutParams.height = (int) maxHeight;
                            layoutParams.width = screenWidth;
                            gifView.setLayoutParams(layoutParams);
                        }
                        Glide.with(mContext.getApplicationContext())
                                .load(entity.getUrl())
                                .asGif()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .thumbnail(0.5F)
                                .listener(new RequestListener<String, GifDrawable>() {
                                    @Override
                                    public boolean onResourceReady(GifDrawable resource, String model,
                                            Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        startGifView.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onException(Exception e, String model,
                                            Target<GifDrawable> target, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .into(gifView);
                    }
                });
                // Taps on the playing gif go to the item child click listener.
                holder.addOnClickListener(R.id.iv_gif);

                break;
            case 7:
                // Ad rows host the entity's NativeExpressADView. If that view is already the
                // container's first child, binding stops here, so a rebind does not render the ad
                // again.
                final NativeExpressADView adView = entity.getAdEntity();
                ViewGroup adContainer = holder.getView(R.id.express_ad_container);
                if (adContainer.getChildCount() > 0 && adContainer.getChildAt(0) == adView) {
                    return;
                }
                // A container reused from another ad row is emptied, and the ad is detached from
                // any earlier parent. An Android view can have only one parent, and addView throws
                // otherwise.
                if (adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                }
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adContainer.addView(adView);
                // Rendering is requested only after the ad view is in the container.
                adView.render();
                break;

        }

    }
}

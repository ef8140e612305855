/*
 * DialogFragment bottom panel with QQ, WeChat, Moments and QQ zone buttons that sends the content
 * in shareData through the ShareSDK platforms, linking to shareUrl. The panel view is inflated
 * once in onAttach, handed back from onCreateView, and detached from its parent in onDestroy so
 * the same view can be reused the next time the fragment is shown. Share results come back through
 * platformActionListener, which closes the dialog and shows a toast on success.
 */
package com.eltarex.youle.share;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.eltarex.youle.R;

import java.util.HashMap;

/**
 * 底部弹出的分享面板
 */
public class ShareFrag extends DialogFragment {

    private View rootView;

    private String shareUrl;
    private ShareData shareData;
    /**
     * Shared by all four share buttons. Only success gives visible feedback; errors are logged
     * under TAG and cancels are ignored.
     */
    PlatformActionListener platformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            // Returns early when the fragment is no longer attached, since the toast below needs
            // the activity.
            if (getActivity() == null) {
                return;
            }
            getDialog().dismiss();

            // The toast is posted with runOnUiThread so that it shows on the main thread whichever
            // thread the platform calls back on.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "分享成功！", Toast.LENGTH_SHORT).show();
                }
            });

        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Log.e("TAG", String.valueOf(throwable.getMessage()));

        }

        @Override
        public void onCancel(Platform platform, int i) {
        }
    };
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_share_qq: {
                    // All four branches build the same parameters: share type 4, the title, the
                    // text with the title appended (text "Look: " and title "Cat" give "Look:
                    // Cat"), and the image URL. The link goes into setTitleUrl for QQ and QQ zone
                    // but into setUrl for WeChat and Moments.
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setShareType(4);
                    sp.setTitle(shareData.getInfo().getTitle());
                    sp.setText(shareData.getInfo().getText() + shareData.getInfo().getTitle());
                    sp.setImageUrl(shareData.getInfo().getImageUrl());
                    sp.setTitleUrl(shareUrl);

                    // Each tap looks up the platform and registers the shared listener again
                    // before calling share.
                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                    qq.setPlatformActionListener(platformActionListener); // 设置分享事件回调
                    // 执行分享
                    qq.share(sp);
                }

                break;
                case R.id.layout_share_wechat: {
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setShareType(4);
                    sp.setTitle(shareData.getInfo().getTitle());
                    sp.setText(shareData.getInfo().getText() + shareData.getInfo().getTitle());
                    sp.setImageUrl(shareData.getInfo().getImageUrl());
                    sp.setUrl(shareUrl);

                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                    wechat.setPlatformActionListener(platformActionListener); // 设置分享事件回调
                    // 执行分享
                    wechat.share(sp);
                }
                break;
                case R.id.layout_share_moments: {
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setShareType(4);
                    sp.setTitle(shareData.getInfo().getTitle());
                    sp.setText(shareData.getInfo().getText() + shareData.getInfo().getTitle());
                    sp.setUrl(shareUrl);
                    sp.setImageUrl(shareData.getInfo().getImageUrl());

                    Platform pf = ShareSDK.getPlatform(WechatMoments.NAME);
                    pf.setPlatformActionListener(platformActionListener);
                    pf.share(sp);


                }
                break;
                case R.id.layout_share_zone: {
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setShareType(4);
                    sp.setTitle(shareData.getInfo().getTitle());
                    sp.setText(shareData.getInfo().getText() + shareData.getInfo().getTitle());
                    sp.setImageUrl(shareData.getInfo().getImageUrl());
                    sp.setTitleUrl(shareUrl);


                    Platform pf = ShareSDK.getPlatform(QZone.NAME);
                    pf.setPlatformActionListener(platformActionListener);
                    pf.share(sp);


                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        // 获取根视图
        super.onAttach(activity);
        // This guard keeps a re-attached instance from inflating and wiring a second view; the
        // cached view, with its listeners, is reused.
        if (rootView == null) {
            rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_share_dqg, null, false);
            RelativeLayout cancel = (RelativeLayout) rootView.findViewById(R.id.fragment_share_cancel);
            RelativeLayout wechat = (RelativeLayout) rootView.findViewById(R.id.layout_share_wechat);
            RelativeLayout qq = (RelativeLayout) rootView.findViewById(R.id.layout_share_qq);
            RelativeLayout qzone = (RelativeLayout) rootView.findViewById(R.id.layout_share_zone);
            RelativeLayout moments = (RelativeLayout) rootView.findViewById(R.id.layout_share_moments);
            qq.setOnClickListener(shareClickListener);
            wechat.setOnClickListener(shareClickListener);
            qzone.setOnClickListener(shareClickListener);
            moments.setOnClickListener(shareClickListener);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the title bar. This has to happen before the dialog's content is set, which is
        // why it is done here rather than in onStart.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return rootView;
    }

    /**
     * Detaches the cached view from the old dialog's container; without this, reusing rootView in
     * a new dialog would fail, because a view can have only one parent.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // Sizing is done in onStart because the dialog window exists by then: full screen width,
        // wrapped height, pinned to the bottom, with the BottomDialog animation and a transparent
        // background.
        dialog.setCanceledOnTouchOutside(true);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        window.setLayout(displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialog);
        window.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.color.transparent));
    }

}

/*
 * Drives sharing for one content item: callers set the title, image URL, content id and content
 * type, then call showShareDialog. A tap on a dialog cell maps its label to an action, and
 * recordBehavior posts that action as encrypted JSON to the behavior endpoint. Only when the
 * server answers with a nonzero status does the code copy the returned transmit URL, confirm the
 * collect, or hand that URL to ShareUtil for the channel stored in shareChannel. The class also
 * acts as a ShareSDK PlatformActionListener, relaying results through UIHandler to handleMessage.
 */
package com.eltarex.youle.share;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.utils.ShareSDKR;

import com.google.gson.Gson;
import com.mob.tools.utils.UIHandler;
import com.eltarex.youle.activity.ReportActivity;
import com.eltarex.youle.bean.ShareEntity;
import com.eltarex.youle.bean.UserBehaviorCriteria;
import com.eltarex.youle.bean.UserBehaviorResponse;
import com.eltarex.youle.net.api.ApiService;
import com.eltarex.youle.net.api.RetrofitClient;
import com.eltarex.youle.net.crypto.CryptoUtil;
import com.eltarex.youle.util.NetworkUtil;
import com.eltarex.youle.util.UserUtil;
import com.eltarex.youle.util.TimeUtil;
import com.eltarex.youle.util.ShareUtil;
import com.eltarex.youle.util.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享管理类
 *
 */
public class ShareManager  implements Handler.Callback,PlatformActionListener {
	/**
	 * Holds the label of the last tapped share target. It is set just before recordAction so that
	 * the asynchronous callback knows which platform to use, and it keeps its value between taps.
	 */
	private String shareChannel;
	private Context context;
	/**
	 * The keys are title, imageUrl, contentid and contentType. The getters return null, or an
	 * empty string for title, when a key was never set.
	 */
	private HashMap<String, Object> shareParams;//分享的参数，包括标题，图片url，内容id等

	public ShareManager(Context context) {
		this.context = context;
		shareParams = new HashMap<>();
	}
	//记录用户行为，调用接口成功后调第三方的分享接口
	private void recordBehavior(final String action, final String type) {
		ApiService apiService = RetrofitClient.createService(ApiService.class);
		UserBehaviorCriteria criteria = new UserBehaviorCriteria();
		criteria.setUserid(UserUtil.getUserId());
		criteria.setContentId(getContentId());
		criteria.setContentType(getContentType());
		criteria.setAction(action);
		criteria.setCtime(TimeUtil.getCurrentTime());
		// The request carries one form field, data, holding the Gson JSON of the criteria after
		// CryptoUtil encryption.
		Map<String,String> params = new ArrayMap<>();
		String json = new Gson().toJson(criteria);
		try {
			// If encryption throws, the stack trace is printed and no request is sent, so nothing
			// is shared and the user gets no feedback.
			json=CryptoUtil.encrypt(json);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		params.put("data",json);
		apiService.getUserBehavior(params).enqueue(new Callback<UserBehaviorResponse>() {
			@Override
			public void onResponse(Call<UserBehaviorResponse> call, Response<UserBehaviorResponse> response) {
				UserBehaviorResponse userBehaviorResponse=response.body();
				// A status of 0 shows the server's msg to the user. Any other status with a body
				// goes on to the share step, and a missing body or a network failure does nothing.
				if (userBehaviorResponse!=null&&userBehaviorResponse.status==0){
					ToastUtil.show(userBehaviorResponse.msg);
				}else if (userBehaviorResponse!=null) {
					ShareEntity shareEntity=userBehaviorResponse.getData();
					// type is checked before action and shareChannel, so a copy tap never reaches
					// the channel branches; after that, the collect action wins over any channel
					// left from an earlier tap.
					if ("copy".equals(type)){
						ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(shareEntity.getTransmitUrl());
						ToastUtil.makeToast("复制成功").show();
					}else if (action.equals("collect")){
						ToastUtil.makeToast("收藏成功").show();
					}else if (shareChannel.equals("微信")){
						// Every channel gets the same fixed first argument plus the caller's title
						// and image. The link, though, is the server's transmit URL rather than
						// anything in shareParams, and QQ and QQ zone take the image before the
						// URL.
						ShareUtil.shareToWechat("有乐",getTitle(), shareEntity.getTransmitUrl(),getImageUrl());
					}else if (shareChannel.equals("朋友圈")){
						ShareUtil.shareToWechatMoments("有乐",getTitle(), shareEntity.getTransmitUrl(),getImageUrl());
					}else if (shareChannel.equals("QQ")){
						ShareUtil.shareToQQ("有乐",getTitle(),getImageUrl(), shareEntity.getTransmitUrl());
					}else if (shareChannel.equals("QQ空间")){
						ShareUtil.shareToQZone("有乐", getTitle(), getImageUrl(), shareEntity.getTransmitUrl());
					}
				}
			}

			@Override
			public void onFailure(Call<UserBehaviorResponse> call, Throwable throwable) {

			}
		});
	}

	private void recordAction(String action) {
		recordBehavior(action, "");
	}


    public void showShareDialog(){
        final ShareDialog dialog=new ShareDialog(context);
        dialog.show();
        dialog.setOnShareItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell's map comes from ShareDialog, so these label comparisons must match its
                // text array exactly.
                HashMap<String, Object> iconAndTextMap = (HashMap<String, Object>) parent.getItemAtPosition(position);
                if (iconAndTextMap.get("shareitem_text").equals("微信")){
                    shareChannel="微信";
                    recordAction("transmit");
                }else if (iconAndTextMap.get("shareitem_text").equals("朋友圈")){
                    shareChannel="朋友圈";
                    recordAction("transmit");
                }else if (iconAndTextMap.get("shareitem_text").equals("QQ")){
                    shareChannel="QQ";
                    recordAction("transmit");
                }else if (iconAndTextMap.get("shareitem_text").equals("QQ空间")){
                    shareChannel="QQ空间";
                    recordAction("transmit");
                }else if (iconAndTextMap.get("shareitem_text").equals("复制链接")){
                    // Copy is recorded with the transmit action; only the copy type passed here
                    // steers the callback to the clipboard.
                    recordBehavior("transmit", "copy");
                }else if (iconAndTextMap.get("shareitem_text").equals("收藏")){
                    if (!NetworkUtil.isNetworkAvailable()) {
                        NetworkUtil.showNetworkError();
                        // Returning here skips the dismiss below, so the dialog stays open after
                        // the network error.
                        return;
                    } else {
                        recordAction("collect");
                    }
                }else if (iconAndTextMap.get("shareitem_text").equals("举报")){
                    Intent intent=new Intent(context, ReportActivity.class);
                    // The content id travels to ReportActivity as the contentid extra.
                    intent.putExtra("contentid",getContentId());
                    context.startActivity(intent);
                }else if (iconAndTextMap.get("shareitem_text").equals("保存视频")){

                }
                dialog.dismiss();
            }
        });
    }

	public void setTitle(String title) {
		shareParams.put("title", title);
	}

	public String getTitle() {
		return shareParams.containsKey("title") ? String.valueOf(shareParams.get("title")) : "";
	}

	/**
	 *
	 * @param imageUrl 封面图/分享图的url
     */
	public void setImageUrl(String imageUrl) {
        // Empty or null URLs are ignored, so an earlier image URL is kept.
        if (!TextUtils.isEmpty(imageUrl)) {
            shareParams.put("imageUrl", imageUrl);
        }
	}

	public String getImageUrl() {
		return shareParams.containsKey("imageUrl") ? String.valueOf(shareParams.get("imageUrl")) : null;
	}

	public void setContentId(String contentId) {
		shareParams.put("contentid", contentId);
	}

	public String getContentId() {
		return shareParams.containsKey("contentid") ? String.valueOf(shareParams.get("contentid")) : null;
	}

	public void setContentType(String contentType) {
		shareParams.put("contentType", contentType);
	}

	public String getContentType() {
		return shareParams.containsKey("contentType") ? String.valueOf(shareParams.get("contentType")) : null;
	}
	private void showMessage(String s) {
	}
	@Override
	public boolean handleMessage(Message message) {
		// arg1 holds the code set by the listener methods below. For failures, obj is the
		// Throwable, whose simple class name selects the WeChat-missing, QQ-missing or generic
		// message.
		int resId = 0;
		switch (message.arg1) {
			case 1: { // 成功
				resId = ShareSDKR.getStringRes(context, "ssdk_oks_share_completed");
				// getStringRes looks the resource up by name; a result of 0 or less is treated as
				// not found, and the message is skipped.
				if (resId > 0) {
					showMessage(context.getString(resId));
				}
			}
			break;
			case 2: { // 失败
				String name = message.obj.getClass().getSimpleName();
				if ("WechatClientNotExistException".equals(name)
						|| "WechatTimelineNotSupportedException".equals(name)
						|| "WechatFavoriteNotSupportedException".equals(name)) {
					resId = ShareSDKR.getStringRes(context, "ssdk_wechat_client_inavailable");
					if (resId > 0) {
						showMessage(context.getString(resId));
					}
				} else if ("QQClientNotExistException".equals(name)) {
					resId = ShareSDKR.getStringRes(context, "ssdk_qq_client_inavailable");
					if (resId > 0) {
						showMessage(context.getString(resId));
					}
				} else {
					resId = ShareSDKR.getStringRes(context, "ssdk_oks_share_failed");
					if (resId > 0) {
						showMessage(context.getString(resId));
					}
				}
			}
			break;
			case 3: { // 取消
				resId = ShareSDKR.getStringRes(context, "ssdk_oks_share_canceled");
				if (resId > 0) {
					showMessage(context.getString(resId));
				}
			}
			break;
		}
		return false;
	}

	public void onCancel(Platform platform, int action) {
		// Each of the three callbacks packs the outcome into a Message, with the result code in
		// arg1 and the platform action in arg2, and posts it through UIHandler rather than
		// handling it on the calling thread.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	public void onComplete(Platform platform, int action,
						   HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		// Unlike in the other two callbacks, obj is the Throwable, so handleMessage can inspect
		// its class.
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}
}

package com.eltarex.youle.util;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.eltarex.youle.bean.DataListEntity;
import com.eltarex.youle.share.ShareManager;

/**
 * Sharing: the share dialog for a content item, and the web-page share to each platform.
 */
public class ShareUtil {

    private ShareUtil() {
    }

    /**
     * Opens the share dialog for the item: its title (a text piece's text when it has none), its
     * picture (a video's cover, an image's url, none for text), id and type.
     */
    public static void share(Context context, DataListEntity entity) {
        ShareManager shareManager = new ShareManager(context);
        shareManager.setTitle(StringUtil.isEmpty(entity.getTitle()) ? entity.getFunnyText() : entity.getTitle());
        if ("vedio".equals(entity.getContentType())) {
            shareManager.setImageUrl(entity.getImg());
        } else if ("image".equals(entity.getContentType())) {
            shareManager.setImageUrl(entity.getUrl());
        } else {
            shareManager.setImageUrl("");
        }
        shareManager.setContentId(entity.getContenId());
        shareManager.setContentType(entity.getContentType());
        shareManager.showShareDialog();
    }

    public static void shareToWechat(String appName, String title, String url, String imageUrl) {
        Platform.ShareParams params = createParams(appName, title, imageUrl);
        params.setUrl(url);
        shareOn(Wechat.NAME, params);
    }

    public static void shareToWechatMoments(String appName, String title, String url, String imageUrl) {
        Platform.ShareParams params = createParams(appName, title, imageUrl);
        params.setUrl(url);
        shareOn(WechatMoments.NAME, params);
    }

    public static void shareToQQ(String appName, String title, String imageUrl, String url) {
        Platform.ShareParams params = createParams(appName, title, imageUrl);
        params.setTitleUrl(url);
        shareOn(QQ.NAME, params);
    }

    public static void shareToQZone(String appName, String title, String imageUrl, String url) {
        Platform.ShareParams params = createParams(appName, title, imageUrl);
        params.setTitleUrl(url);
        shareOn(QZone.NAME, params);
    }

    /**
     * Shares on the platform with no listener, so a sign-in listener set on it earlier hears nothing.
     */
    private static void shareOn(String platformName, Platform.ShareParams params) {
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(null);
        platform.share(params);
    }

    /**
     * A web-page share (type 4) with the app name as its text.
     */
    private static Platform.ShareParams createParams(String appName, String title, String imageUrl) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(4);
        params.setTitle(title);
        params.setText(appName);
        params.setImageUrl(imageUrl);
        return params;
    }
}

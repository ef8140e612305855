/*
 * Feed row model for every kind of feed entry. Most fields come from the server and have only
 * getters. The follow, like and unlike values and their counts have setters, so a row can be
 * updated in place after the user acts. An ad row carries a NativeExpressADView instead of
 * content. getItemType checks the ad first, then contentType, then the url suffix, so that order
 * decides the row's layout.
 */
package com.eltarex.youle.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.qq.e.ads.nativ.NativeExpressADView;
import java.io.Serializable;
import java.util.Locale;

/**
 * One feed row: a content (video, picture, gif or funny text) or an express ad.
 */
public class DataListEntity implements MultiItemEntity, Serializable {

    /**
     * A fixed id keeps serialised rows compatible across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /** The express ad shown in this row; never serialised or sent. */
    private transient NativeExpressADView adEntity;
    /**
     * The spelling "contenId" is the field name that is serialised, and its getter shares it.
     */
    private String contenId;
    private String contentType;
    private String title;
    private String funnyText;
    private String url;
    private String img;
    /**
     * Plain ints, so a missing width or height reads as 0.
     */
    private int width;
    private int height;
    private String playCnt;
    private String playTime;
    private String authorId;
    private String authorIcon;
    private String nickName;
    private String ptime;
    private String isAttention;
    private String isGreat;
    private String greatCnt;
    private String unlike;
    private String unlikeCnt;
    private String transmitCnt;
    private String commentCnt;
    /**
     * A plain boolean, false until setAdd is called.
     */
    private boolean add;

    public String getContenId() { return contenId; }
    public String getContentType() { return contentType; }
    public String getTitle() { return title; }
    public String getFunnyText() { return funnyText; }
    public String getUrl() { return url; }
    public String getImg() { return img; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public String getPlayCnt() { return playCnt; }
    public String getPlayTime() { return playTime; }
    public String getAuthorId() { return authorId; }
    public String getAuthorIcon() { return authorIcon; }
    public String getNickName() { return nickName; }
    public String getPtime() { return ptime; }
    public String getIsAttention() { return isAttention; }
    public void setIsAttention(String isAttention) { this.isAttention = isAttention; }
    public String getIsGreat() { return isGreat; }
    public void setIsGreat(String isGreat) { this.isGreat = isGreat; }
    public String getGreatCnt() { return greatCnt; }
    public void setGreatCnt(String greatCnt) { this.greatCnt = greatCnt; }
    public String getUnlike() { return unlike; }
    public void setUnlike(String unlike) { this.unlike = unlike; }
    public String getUnlikeCnt() { return unlikeCnt; }
    public void setUnlikeCnt(String unlikeCnt) { this.unlikeCnt = unlikeCnt; }
    public String getTransmitCnt() { return transmitCnt; }
    public String getCommentCnt() { return commentCnt; }
    public boolean isAdd() { return add; }
    public void setAdd(boolean add) { this.add = add; }

    public NativeExpressADView getAdEntity() { return adEntity; }
    /**
     * Setting a non-null ad turns the row into type 7. Because the field is transient, a row
     * restored from Java serialisation has a null ad and falls back to its content type.
     */
    public void setAdEntity(NativeExpressADView adEntity) { this.adEntity = adEntity; }

    /**
     * 7 for an ad, 4 for a video, 6 for funny text, 5 for a gif picture, 2 for any other picture.
     */
    @Override
    public int getItemType() {
        // Checked first, so a row that holds an ad is type 7 whatever its content fields say.
        if (adEntity != null) {
            return 7;
        }
        // Matched exactly as "vedio", case-sensitive. A null contentType matches neither this
        // check nor the funnyText check.
        if ("vedio".equals(contentType)) {
            return 4;
        }
        if ("funnyText".equals(contentType)) {
            return 6;
        }
        // The Locale.US lowercase makes "x.GIF" match as well as "x.gif", giving 5. A video or
        // funny-text row with a .gif url has already returned 4 or 6.
        if (url != null && url.toLowerCase(Locale.US).endsWith(".gif")) {
            return 5;
        }
        // Reached by every row that is not an ad, video, funny text or .gif, including one with a
        // null url or contentType.
        return 2;
    }
}

/*
 * Comment row model. Only the reply count, the like count, the like state and the add flag can be
 * changed after loading, so a list can update a row in place. getItemType sorts rows into hot and
 * normal comments for a multi-type list.
 */
package com.eltarex.youle.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.io.Serializable;

/**
 * One comment or reply; hot is "1" for a hot comment.
 */
public class CommentsEntity implements MultiItemEntity, Serializable {

    private static final long serialVersionUID = 1L;

    private String cid;
    private String userid;
    private String nickName;
    private String imgUrl;
    private String comment;
    private String commentTime;
    /**
     * Counts are kept as strings, so callers must parse them before doing arithmetic and write
     * them back as text.
     */
    private String cnt;
    private String greatCnt;
    private String isGreat;
    /**
     * getItemType calls equals on the literal, so a null hot is safe. For example, hot "1" gives
     * 1, while hot "0" or null gives 2.
     */
    private String hot;
    /**
     * A plain boolean, false until setAdd is called.
     */
    private boolean add;

    public String getCid() { return cid; }
    public String getUserid() { return userid; }
    public String getNickName() { return nickName; }
    public String getImgUrl() { return imgUrl; }
    public String getComment() { return comment; }
    public String getCommentTime() { return commentTime; }
    public String getCnt() { return cnt; }
    public void setCnt(String cnt) { this.cnt = cnt; }
    public String getGreatCnt() { return greatCnt; }
    public void setGreatCnt(String greatCnt) { this.greatCnt = greatCnt; }
    public String getIsGreat() { return isGreat; }
    public void setIsGreat(String isGreat) { this.isGreat = isGreat; }
    public boolean isAdd() { return add; }
    public void setAdd(boolean add) { this.add = add; }

    /**
     * 1 for a hot comment, 2 for a normal one.
     */
    @Override
    public int getItemType() { return "1".equals(hot) ? 1 : 2; }
}

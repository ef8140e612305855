/*
 * Read-only row of a user's comment list: the fields are private with getters only, and nothing in
 * this class sets them. getItemType returns 0 for every instance, so a multi-type list adapter
 * treats all rows alike.
 */
package com.eltarex.youle.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.io.Serializable;

/**
 * One of a user's comments with the title of the content commented on.
 */
public class PersonalCenterCommentListEntity implements MultiItemEntity, Serializable {

    /**
     * A fixed serialVersionUID, so Java serialization does not derive one from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String userid;
    private String nickName;
    private String imgUrl;
    private String comment;
    private String commentTime;
    private String title;
    private String contentId;

    public String getUserid() { return userid; }
    public String getNickName() { return nickName; }
    public String getImgUrl() { return imgUrl; }
    public String getComment() { return comment; }
    public String getCommentTime() { return commentTime; }
    public String getTitle() { return title; }
    public String getContentId() { return contentId; }

    /**
     * Single row type.
     */
    @Override
    public int getItemType() { return 0; }
}

package com.eltarex.youle.bean;

/**
 * Request of commentList.jhtml: comments of a content, replies of a comment or a user's comments; dataTime "" is the first page.
 */
public class CommentsCriteria {

    private String contentId;
    private String commentId;
    private String ctime;
    private String userid;
    private String queryUserId;
    private String dataTime;

    public void setContentId(String contentId) { this.contentId = contentId; }
    public void setCommentId(String commentId) { this.commentId = commentId; }
    public void setCtime(String ctime) { this.ctime = ctime; }
    public void setUserid(String userid) { this.userid = userid; }
    public void setQueryUserId(String queryUserId) { this.queryUserId = queryUserId; }
    public void setDataTime(String dataTime) { this.dataTime = dataTime; }
}

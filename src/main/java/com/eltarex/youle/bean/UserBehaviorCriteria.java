package com.eltarex.youle.bean;

/**
 * Request of personalBehaviour.jhtml: great, unlike, play, transmit or collect on a content or comment.
 */
public class UserBehaviorCriteria {

    private String userid;
    private String contentId;
    private String contentType;
    private String action;
    private String ctime;

    public void setUserid(String userid) { this.userid = userid; }
    public void setContentId(String contentId) { this.contentId = contentId; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    public void setAction(String action) { this.action = action; }
    public void setCtime(String ctime) { this.ctime = ctime; }
}

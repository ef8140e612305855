package com.eltarex.youle.bean;

/**
 * Request of commentCommit.jhtml: a new comment, or a reply when pcid (the parent comment id) is set.
 */
public class AddCommentCriteria {

    private String pcid;
    private String ctime;
    private String contentId;
    private String userid;
    private String comment;

    public void setPcid(String pcid) { this.pcid = pcid; }
    public void setCtime(String ctime) { this.ctime = ctime; }
    public void setContentId(String contentId) { this.contentId = contentId; }
    public void setUserid(String userid) { this.userid = userid; }
    public void setComment(String comment) { this.comment = comment; }
}

/*
 * Request body for personalBehaviour.jhtml. Callers set the four fields and the object is
 * serialised as it is; it has no getters.
 */
package com.eltarex.youle.bean;

/**
 * Request of personalBehaviour.jhtml: follow, unfollow or query a user (action).
 */
public class AttentionCriteria {

    private String action;
    private String attentionId;
    private String ctime;
    private String userid;

    public void setAction(String action) { this.action = action; }
    public void setAttentionId(String attentionId) { this.attentionId = attentionId; }
    public void setCtime(String ctime) { this.ctime = ctime; }
    public void setUserid(String userid) { this.userid = userid; }
}

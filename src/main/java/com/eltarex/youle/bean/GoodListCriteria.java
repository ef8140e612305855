/*
 * Request body for greatList.jhtml. Callers set the five fields and the object is serialised; it
 * has no getters.
 */
package com.eltarex.youle.bean;

/**
 * Request of greatList.jhtml: who liked a content (type "onLine" or "top5").
 */
public class GoodListCriteria {

    private String contentId;
    private String contentType;
    private String ctime;
    private String userid;
    /**
     * Picks which list the server returns, either "onLine" or "top5".
     */
    private String type;

    public void setContentId(String contentId) { this.contentId = contentId; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    public void setCtime(String ctime) { this.ctime = ctime; }
    public void setUserid(String userid) { this.userid = userid; }
    public void setType(String type) { this.type = type; }
}

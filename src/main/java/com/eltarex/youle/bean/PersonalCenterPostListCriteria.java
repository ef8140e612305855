/*
 * Request holder with setters only: ctime, userid, authorId, type and dataTime are filled one by
 * one, and userid and authorId are separate fields, so the requesting user and the author are kept
 * apart.
 */
package com.eltarex.youle.bean;

/**
 * Request of personalInfo.jhtml: posts or collects (type "contentList"/"collectList") of authorId.
 */
public class PersonalCenterPostListCriteria {

    private String ctime;
    private String userid;
    private String authorId;
    private String type;
    private String dataTime;

    public void setCtime(String ctime) { this.ctime = ctime; }
    public void setUserid(String userid) { this.userid = userid; }
    public void setAuthorId(String authorId) { this.authorId = authorId; }
    public void setType(String type) { this.type = type; }
    public void setDataTime(String dataTime) { this.dataTime = dataTime; }
}

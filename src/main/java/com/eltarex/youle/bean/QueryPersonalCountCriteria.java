package com.eltarex.youle.bean;

/**
 * Request of personalCount.jhtml: counts of a user (type "fansAndContent", "contentCount", "collectCount", "commentCount").
 */
public class QueryPersonalCountCriteria {

    private String type;
    private String userid;
    private String ctime;

    public void setType(String type) { this.type = type; }
    public void setUserid(String userid) { this.userid = userid; }
    public void setCtime(String ctime) { this.ctime = ctime; }
}

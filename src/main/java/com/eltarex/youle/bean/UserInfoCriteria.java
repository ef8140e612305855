package com.eltarex.youle.bean;

/**
 * Request of personalInfo.jhtml for a user's profile (type "userInfo").
 */
public class UserInfoCriteria {

    private String ctime;
    private String type;
    private String userid;

    public void setCtime(String ctime) { this.ctime = ctime; }
    public void setType(String type) { this.type = type; }
    public void setUserid(String userid) { this.userid = userid; }
}

/*
 * Request holder with setters only: userid, queryUserId, ctime, dataTime and type are each set
 * separately, and any field left unset stays null because there is no constructor or default.
 */
package com.eltarex.youle.bean;

/**
 * Request of personalInfo.jhtml: follows or fans (type) of queryUserId.
 */
public class PersonalCenterListCriteria {

    private String userid;
    private String queryUserId;
    private String ctime;
    private String dataTime;
    private String type;

    public void setUserid(String userid) { this.userid = userid; }
    public void setQueryUserId(String queryUserId) { this.queryUserId = queryUserId; }
    public void setCtime(String ctime) { this.ctime = ctime; }
    public void setDataTime(String dataTime) { this.dataTime = dataTime; }
    public void setType(String type) { this.type = type; }
}

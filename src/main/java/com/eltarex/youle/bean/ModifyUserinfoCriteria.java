/*
 * Holds the fields of a profile edit request; it has setters only, so nothing in this class reads
 * userid, sex, nickName or ctime back.
 */
package com.eltarex.youle.bean;

/**
 * Request of savePersonalInfo.jhtml: new nickname and sex.
 */
public class ModifyUserinfoCriteria {

    private String ctime;
    private String sex;
    private String userid;
    private String nickName;

    public void setCtime(String ctime) { this.ctime = ctime; }
    public void setSex(String sex) { this.sex = sex; }
    public void setUserid(String userid) { this.userid = userid; }
    public void setNickName(String nickName) { this.nickName = nickName; }
}

package com.eltarex.youle.bean;

/**
 * Request of headImg.jhtml: the avatar as Base64 (headImg) and its file extension (type).
 */
public class UploadHeadCriteria {

    private String headImg;
    private String type;
    private String ctime;
    private String userid;

    public void setHeadImg(String headImg) { this.headImg = headImg; }
    public void setType(String type) { this.type = type; }
    public void setCtime(String ctime) { this.ctime = ctime; }
    public void setUserid(String userid) { this.userid = userid; }
}

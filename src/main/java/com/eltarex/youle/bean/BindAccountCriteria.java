package com.eltarex.youle.bean;

/**
 * Request of youleBind.jhtml: binds a phone, QQ or Weixin account (type) to the user given in uuid.
 */
public class BindAccountCriteria {

    private String type;
    private String userid;
    private String loginId;
    private String ctime;
    private String nickName;
    private String img;
    private String code;
    private UuidEntity uuid;

    public void setType(String type) { this.type = type; }
    public void setUserid(String userid) { this.userid = userid; }
    public void setLoginId(String loginId) { this.loginId = loginId; }
    public void setCtime(String ctime) { this.ctime = ctime; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public void setImg(String img) { this.img = img; }
    public void setCode(String code) { this.code = code; }
    public void setUuid(UuidEntity uuid) { this.uuid = uuid; }
}

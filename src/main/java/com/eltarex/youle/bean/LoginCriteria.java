/*
 * Request body for youleLogin.jhtml. Callers set the phone, code, login type, channel and time,
 * and the object is serialised; it has no getters.
 */
package com.eltarex.youle.bean;

/**
 * Request of youleLogin.jhtml: phone number and verification code.
 */
public class LoginCriteria {

    private String phoneNumber;
    private String loginType;
    private String channel;
    private String code;
    private String ctime;

    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    /**
     * The login type and channel are sent as given; nothing here checks their values.
     */
    public void setLoginType(String loginType) { this.loginType = loginType; }
    public void setChannel(String channel) { this.channel = channel; }
    public void setCode(String code) { this.code = code; }
    public void setCtime(String ctime) { this.ctime = ctime; }
}

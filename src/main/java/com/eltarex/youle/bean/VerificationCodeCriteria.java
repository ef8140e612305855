package com.eltarex.youle.bean;

/**
 * Request of getCode.jhtml: sends a verification code to the phone (imie is the device id).
 */
public class VerificationCodeCriteria {

    private String phoneNumber;
    private String ctime;
    private String imie;
    private String userid;

    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public void setCtime(String ctime) { this.ctime = ctime; }
    public void setImie(String imie) { this.imie = imie; }
    public void setUserid(String userid) { this.userid = userid; }
}

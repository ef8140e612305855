package com.eltarex.youle.bean;

import java.io.Serializable;

/**
 * Identifies the app user in a (un)bind request.
 */
public class UuidEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userid;
    private String phoneNumber;

    public void setUserid(String userid) { this.userid = userid; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
}

/*
 * Logged-in user model with only getters, so its user id and QQ and Weixin bindings come solely
 * from the login answer.
 */
package com.eltarex.youle.bean;

import java.io.Serializable;

/**
 * The logged-in user and its bindings.
 */
public class LoginEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userid;
    private String bindQQ;
    private String bindWeixin;

    public String getUserid() { return userid; }
    public String getBindQQ() { return bindQQ; }
    public String getBindWeixin() { return bindWeixin; }
}

package com.eltarex.youle.bean;

import com.eltarex.youle.net.BaseRetData;

/**
 * Answer of youleLogin.jhtml; the payload key is "user".
 */
public class LoginResponse extends BaseRetData {

    private LoginEntity user;

    public LoginEntity getUser() { return user; }
}

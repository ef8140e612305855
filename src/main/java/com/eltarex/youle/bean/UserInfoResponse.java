package com.eltarex.youle.bean;

import com.eltarex.youle.net.BaseRetData;

/**
 * Answer of personalInfo.jhtml for a profile; the payload key is "user".
 */
public class UserInfoResponse extends BaseRetData {

    private UserInfoEntity user;

    public UserInfoEntity getUser() { return user; }
}

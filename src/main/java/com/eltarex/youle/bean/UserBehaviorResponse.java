package com.eltarex.youle.bean;

import com.eltarex.youle.net.BaseRetData;

/**
 * Answer of personalBehaviour.jhtml for a user action; carries the share link.
 */
public class UserBehaviorResponse extends BaseRetData {

    private ShareEntity data;

    public ShareEntity getData() { return data; }
}

package com.eltarex.youle.bean;

import com.eltarex.youle.net.BaseRetData;
import java.io.Serializable;

/**
 * Answer of activateApp.jhtml: the user id given to this device.
 */
public class ActivateAppResponse extends BaseRetData {

    private Data data;

    public Data getData() { return data; }

    /**
     * The user id of this device.
     */
    public static class Data implements Serializable {

        private String userid;

        public String getUserid() { return userid; }
    }
}

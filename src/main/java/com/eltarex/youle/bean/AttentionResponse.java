package com.eltarex.youle.bean;

import com.eltarex.youle.net.BaseRetData;
import java.io.Serializable;

/**
 * Answer of personalBehaviour.jhtml for a follow action.
 */
public class AttentionResponse extends BaseRetData {

    private Data data;

    public Data getData() { return data; }

    /**
     * Follow state: "1" followed, "0" not.
     */
    public static class Data implements Serializable {

        private String attention;

        public String getAttention() { return attention; }
    }
}

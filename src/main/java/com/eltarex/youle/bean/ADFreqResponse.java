package com.eltarex.youle.bean;

import com.eltarex.youle.net.BaseRetData;
import java.io.Serializable;

/**
 * Answer of ADFreq.jhtml: how many feed rows come between two ads.
 */
public class ADFreqResponse extends BaseRetData {

    private Data data;

    public Data getData() { return data; }

    /**
     * Rows between two ads.
     */
    public static class Data implements Serializable {

        private int frequency;

        public int getFrequency() { return frequency; }
    }
}

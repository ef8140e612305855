/*
 * Adds a single data object of counts to the status and msg from BaseRetData.
 */
package com.eltarex.youle.bean;

import com.eltarex.youle.net.BaseRetData;

/**
 * Answer of personalCount.jhtml.
 */
public class QueryPersonalCountResponse extends BaseRetData {

    private QueryPersonalCountEntity data;

    public QueryPersonalCountEntity getData() { return data; }
}

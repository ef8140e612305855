package com.eltarex.youle.bean;

import com.eltarex.youle.net.BaseRetData;

/**
 * Answer of content.jhtml: one content.
 */
public class DataDetailResponse extends BaseRetData {

    private DataListEntity data;

    public DataListEntity getData() { return data; }
}

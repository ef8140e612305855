package com.eltarex.youle.bean;

import com.eltarex.youle.net.BaseRetData;
import java.util.List;

/**
 * Answer of contentList.jhtml and of the personal post list: a page of contents.
 */
public class DataListResponse extends BaseRetData {

    private List<DataListEntity> data;

    public List<DataListEntity> getData() { return data; }
}

package com.eltarex.youle.bean;

import com.eltarex.youle.net.BaseRetData;
import java.util.List;

/**
 * Answer of greatList.jhtml: the users who liked a content.
 */
public class GoodListResponse extends BaseRetData {

    private List<GoodListEntity> data;

    public List<GoodListEntity> getData() { return data; }
}

package com.eltarex.youle.bean;

import com.eltarex.youle.net.BaseRetData;
import java.util.List;

/**
 * Answer of personalInfo.jhtml for follows or fans.
 */
public class AttentionandFansListResponse extends BaseRetData {

    private List<AttentionAndFansEntity> data;

    public List<AttentionAndFansEntity> getData() { return data; }
}

package com.eltarex.youle.bean;

import com.eltarex.youle.net.BaseRetData;
import java.util.List;

/**
 * Answer of commentList.jhtml: a page of comments.
 */
public class CommentsResponse extends BaseRetData {

    private List<CommentsEntity> data;

    public List<CommentsEntity> getData() { return data; }
}

package com.eltarex.youle.bean;

import com.eltarex.youle.net.BaseRetData;
import java.util.List;

/**
 * Answer of commentCommit.jhtml: the refreshed comment list.
 */
public class AddCommentResponse extends BaseRetData {

    private List<CommentsEntity> data;

    public List<CommentsEntity> getData() { return data; }
}

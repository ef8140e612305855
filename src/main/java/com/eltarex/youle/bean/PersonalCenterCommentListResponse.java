package com.eltarex.youle.bean;

import com.eltarex.youle.net.BaseRetData;
import java.util.List;

/**
 * Answer of commentList.jhtml for a user's own comments.
 */
public class PersonalCenterCommentListResponse extends BaseRetData {

    private List<PersonalCenterCommentListEntity> data;

    public List<PersonalCenterCommentListEntity> getData() { return data; }
}

/*
 * Row model for the follow and fan lists. It has only getters, so its values come solely from the
 * server answer. Every row reports the same item type.
 */
package com.eltarex.youle.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.io.Serializable;

/**
 * A followed user or a fan; dataTime is the paging cursor.
 */
public class AttentionAndFansEntity implements MultiItemEntity, Serializable {

    /**
     * A fixed id keeps rows serialised earlier readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String userid;
    private String nickName;
    private String img;
    private String attention;
    private String dataTime;

    public String getUserid() { return userid; }
    public String getNickName() { return nickName; }
    public String getImg() { return img; }
    public String getAttention() { return attention; }
    public String getDataTime() { return dataTime; }

    /**
     * Single row type.
     */
    @Override
    public int getItemType() { return 1; }
}

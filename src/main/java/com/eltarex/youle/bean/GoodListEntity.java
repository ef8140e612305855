/*
 * Row model for the users who liked a content. Every field is read-only except attention, and
 * every row has item type 0.
 */
package com.eltarex.youle.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.io.Serializable;

/**
 * A user who liked a content; attention is "1" when followed.
 */
public class GoodListEntity implements MultiItemEntity, Serializable {

    private static final long serialVersionUID = 1L;

    private String userid;
    private String nickName;
    private String img;
    private String attention;

    public String getUserid() { return userid; }
    public String getNickName() { return nickName; }
    public String getImg() { return img; }
    public String getAttention() { return attention; }
    /**
     * Lets a row show a new follow state in place, "1" meaning followed, without reloading the
     * list.
     */
    public void setAttention(String attention) { this.attention = attention; }

    /**
     * Single row type.
     */
    @Override
    public int getItemType() { return 0; }
}

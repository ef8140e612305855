/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x: the MultiItemEntity interface.
 */
package com.chad.library.adapter.base.entity;

/**
 * A row whose view type (and so its layout, registered with addItemType) it chooses itself.
 */
public interface MultiItemEntity {

    int getItemType();
}

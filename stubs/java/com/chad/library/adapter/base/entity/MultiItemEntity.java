/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x's MultiItemEntity: a small working replacement,
 * written from the app's calls.
 */
package com.chad.library.adapter.base.entity;

/**
 * An item whose row layout is chosen by its type (see BaseMultiItemQuickAdapter.addItemType).
 */
public interface MultiItemEntity {

    int getItemType();
}

/*
 * Callback that receives a long-pressed item with its adapter position.
 */
package com.share.mvpsdk.base.adapter;

/**
 * recyclerview长按监听接口
 */
public interface OnItemLongClickListener<T> {
    void onItemLongClickListener(T item, int adapterPosition);
}

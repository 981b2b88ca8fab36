/*
 * Callback that receives a clicked item with its adapter position.
 */
package com.share.mvpsdk.base.adapter;

/**
 * recyclerview单击监听接口
 */
public interface OnItemClickListener<T> {
    void onItemClickListener(T item, int adapterPosition);
}

package com.share.mvpsdk.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * recyclerview的 ViewHolder
 */
public abstract class BaseRecyclerViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * 界面绑定
     *
     * @param item         实体bean
     * @param adapterPosition adapter位置
     */
    void OnBaseBindViewHolder(T item, int adapterPosition) {
        // Package-private, so only code in this package calls it; it forwards to the subclass's
        // onBindViewHolder.
        onBindViewHolder(item, adapterPosition);
    }

    /**
     * 界面绑定抽象方法 提供给具体实现
     *
     * @param item 实体bean
     * @param adapterPosition adapter位置
     */
    public abstract void onBindViewHolder(T item, int adapterPosition);
}

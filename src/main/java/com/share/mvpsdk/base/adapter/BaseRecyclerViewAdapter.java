package com.share.mvpsdk.base.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * recyclerview的 adapter基类
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    private List<T> mData = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        holder.OnBaseBindViewHolder(mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Replaces the contents with a copy of list (null gives an empty list) and refreshes.
     */
    public void addAll(List<T> list) {
        mData = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    /**
     * The live list; callers that change it notify the adapter themselves.
     */
    public List<T> getData() {
        return mData;
    }

    public void remove(int position) {
        mData.remove(position);
    }
}

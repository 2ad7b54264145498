package com.netease.nim.uikit.common.ui.recyclerview.holder;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the NIM UI kit's RecyclerViewHolder (not served by any registry): the binder class a
 * BaseMultiItemQuickAdapter registers per view type. The adapter builds one per view type by
 * reflection through the constructor taking the adapter, and calls convert on every bind.
 */
public abstract class RecyclerViewHolder<T extends RecyclerView.Adapter, V extends RecyclerView.ViewHolder, K> {

    private final T adapter;

    public RecyclerViewHolder(T adapter) {
        this.adapter = adapter;
    }

    public T getAdapter() {
        return adapter;
    }

    public abstract void convert(V holder, K data, int position, boolean isScrolling);
}

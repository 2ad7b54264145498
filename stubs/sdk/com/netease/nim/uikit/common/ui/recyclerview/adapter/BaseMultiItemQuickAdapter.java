package com.netease.nim.uikit.common.ui.recyclerview.adapter;

import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;

import java.util.List;

/**
 * Stand-in for the NIM UI kit's BaseMultiItemQuickAdapter (not served by any registry): each view
 * type has a layout and a RecyclerViewHolder class; the binder for a view type is made by reflection
 * (public constructor taking a BaseQuickAdapter) on its first bind and reused for every row of that type.
 */
public abstract class BaseMultiItemQuickAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private final SparseIntArray layouts = new SparseIntArray();
    private final SparseArray<Class<? extends RecyclerViewHolder>> holderClasses = new SparseArray<>();
    private final SparseArray<RecyclerViewHolder> binders = new SparseArray<>();

    public BaseMultiItemQuickAdapter(RecyclerView recyclerView, List<T> data) {
        super(recyclerView, 0, data);
    }

    protected abstract int getViewType(T item);

    /** The kit keys its binders by item; this stand-in's binders hold no row state, so it is not read. */
    protected abstract String getItemKey(T item);

    protected void addItemType(int type, int layoutResId, Class<? extends RecyclerViewHolder> holderClass) {
        layouts.put(type, layoutResId);
        holderClasses.put(type, holderClass);
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(getItem(position));
    }

    @Override
    protected int getLayoutId(int viewType) {
        return layouts.get(viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void convert(K holder, T item, int position, boolean isScrolling) {
        int viewType = holder.getItemViewType();
        RecyclerViewHolder binder = binders.get(viewType);
        if (binder == null) {
            binder = newBinder(viewType);
            binders.put(viewType, binder);
        }
        binder.convert(holder, item, position, isScrolling);
    }

    private RecyclerViewHolder newBinder(int viewType) {
        Class<? extends RecyclerViewHolder> cls = holderClasses.get(viewType);
        if (cls == null) {
            throw new IllegalStateException("no holder class for view type " + viewType);
        }
        try {
            return cls.getConstructor(BaseQuickAdapter.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + cls.getName(), e);
        }
    }
}

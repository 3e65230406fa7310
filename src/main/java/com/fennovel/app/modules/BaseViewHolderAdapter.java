/*
 * Generic ListView adapter over a list of T. Subclasses create the item view, create its holder,
 * and bind an item to that holder; getView ties these together and reuses recycled views. setData
 * replaces the backing list and addData appends to it, and both refresh the list.
 */
package com.fennovel.app.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：子类建条目视图和 ViewHolder（存在视图的 tag 里，复用时不再新建），再把数据绑到 holder。
 */
public abstract class BaseViewHolderAdapter<T, VH> extends BaseAdapter {

    protected Context mCtx;
    protected ImageHelper mImageLoader;   // 可为 null
    protected LanguageUtil mLanguageUtil = LanguageUtil.getInstance();
    private final LayoutInflater mInflater;
    /**
     * Starts empty, so getCount returns 0 before any data is set.
     */
    private List<T> mList = new ArrayList<>();

    public BaseViewHolderAdapter(Context context, ImageHelper imageLoader) {
        mCtx = context;
        mImageLoader = imageLoader;
        mInflater = LayoutInflater.from(context);
    }

    public abstract View createItemView(LayoutInflater inflater, int position);

    public abstract VH createAndBindViewHolder(View view, int position);

    public abstract void bindDataToView(VH holder, T item, int position);

    /** 替换全部数据并刷新（直接持有传入的列表）；null 视为空 */
    public void setData(List<T> list) {
        // The caller's list object itself becomes the backing list. Later addData calls append
        // into that same list, and an unmodifiable list would make addData throw.
        mList = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    /** 追加一页数据并刷新 */
    public void addData(List<T> list) {
        if (list != null) {
            mList.addAll(list);
        }
        // The list is refreshed even when the argument is null.
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids are not stable when the data changes.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        // A view and its holder are created only when there is nothing to recycle; recycled views
        // reuse the holder kept in their tag. The view-type count is not overridden, so
        // createItemView must build the same layout for every position, or a recycled holder may
        // not fit its row.
        if (convertView == null) {
            convertView = createItemView(mInflater, position);
            holder = createAndBindViewHolder(convertView, position);
            convertView.setTag(holder);
        } else {
            holder = (VH) convertView.getTag();
        }
        bindDataToView(holder, getItem(position), position);
        return convertView;
    }
}

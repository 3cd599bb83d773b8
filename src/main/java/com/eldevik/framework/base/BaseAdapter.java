/*
 * Base RecyclerView adapter backed by a list that callers supply through setDataList, with the
 * item count following that list.
 */
package com.eldevik.framework.base;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseAdapter<V extends RecyclerView.ViewHolder, T>
        extends RecyclerView.Adapter<V> {
    private List<T> dataList;

    @Override
    public int getItemCount() {
        // A missing list counts as zero items, so the adapter can be attached before any data
        // arrives.
        return dataList == null ? 0 : dataList.size();
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;

    }

    public List<T> getDataList() {
        return dataList;
    }

    public T getData(int position) {
        return dataList.get(position);
    }


    /**
     * Needs setDataList to have been given a list first.
     */
    public void add(T item) {
        dataList.add(item);
    }

}

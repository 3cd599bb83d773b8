/*
 * Base RecyclerView holder typed by its row data; subclasses fill their views from one item in
 * bind.
 */
package com.eldevik.framework.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T data);
}

/*
 * Called by RecyclerManager to fetch the next page of rows.
 */
package com.eldevik.load;

public interface OnLoadMoreListener {
    void onLoadMore();
}

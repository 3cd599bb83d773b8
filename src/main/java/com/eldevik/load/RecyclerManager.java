/*
 * Turns scroll and tap events on one RecyclerView into page requests. A single loadMoreRequested
 * flag guards them, and the scroll listener, the footer tap handler, the adapter observer and
 * setStatus all write it. The constructor hooks scrolling at once, but nothing is requested until
 * setAdapter has built the status wrapper and a load-more listener is set. The status and notify
 * methods dereference the adapters without checks, so setAdapter must be called before any of
 * them.
 */
package com.eldevik.load;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Drives a RecyclerView: the adapter is wrapped in a LoadStatusAdapter (load-status footer),
 * row taps go through ItemClickSupport and scrolling near the end asks the OnLoadMoreListener for
 * the next page. Data changes are notified through the wrapped adapter.
 */
public class RecyclerManager {
    /**
     * How many rows before the last one a scroll starts loading the next page.
     */
    private static final int VISIBLE_THRESHOLD = 1;

    private final RecyclerView recyclerView;
    /**
     * The caller's adapter: the empty-list check and the notify methods use it, while the
     * RecyclerView itself shows loadStatusAdapter.
     */
    private RecyclerView.Adapter adapter;
    private LoadStatusAdapter loadStatusAdapter;
    /**
     * Created on the first listener setter and kept from then on.
     */
    private ItemClickSupport itemClickSupport;
    private ItemClickSupport.OnItemClickListener onItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set when onLoadMore fires. Cleared when the status is set, when rows are added, or when the
     * list scrolls away from its end, so one approach to the end asks for one page.
     */
    private boolean loadMoreRequested;

    public RecyclerManager(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // RecyclerView also calls onScrolled with zero deltas when a layout changes the visible
        // range, so a first page too short to scroll can still reach checkLoadMore.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        // A later call builds a new wrapper and observer and hands the new wrapper to the view.
        loadStatusAdapter = new LoadStatusAdapter(adapter);
        // Any full change or insertion reported to the wrapper's observers clears the pending
        // request, so the next scroll near the end may ask again; removals and moves leave it set.
        loadStatusAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loadMoreRequested = false;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                loadMoreRequested = false;
            }
        });
        recyclerView.setAdapter(loadStatusAdapter);
    }

    /**
     * Only a RecyclerView given a listener (here or through setOnLoadMoreListener) gets click
     * handling on its rows; the others keep the click listeners their holders set.
     */
    public void setOnItemClickListener(ItemClickSupport.OnItemClickListener listener) {
        onItemClickListener = listener;
        attachItemClickSupport();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
        attachItemClickSupport();
    }

    private void attachItemClickSupport() {
        // Both listener setters call this; the guard keeps ItemClickSupport from being added to
        // the same RecyclerView twice.
        if (itemClickSupport != null) {
            return;
        }
        itemClickSupport = ItemClickSupport.addTo(recyclerView)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // A tap on the footer after a failed load retries that load.
                        if (loadStatusAdapter != null && loadStatusAdapter.isFooter(position)
                                && isFailureStatus() && onLoadMoreListener != null) {
                            // setStatus clears loadMoreRequested, so the flag must be set after
                            // it; with the steps reversed, a scroll during the retry could request
                            // a second page.
                            setStatus(LoadStatusAdapter.Status.STATUS_LOADING);
                            notifyStatusChanged();
                            loadMoreRequested = true;
                            onLoadMoreListener.onLoadMore();
                        }
                        // The caller's listener still receives footer taps, after any retry has
                        // started.
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClicked(recyclerView, position, v);
                        }
                    }
                });
    }

    private void checkLoadMore() {
        // Without a listener there is no one to ask, and before setAdapter there is no footer to
        // count.
        if (onLoadMoreListener == null || loadStatusAdapter == null) {
            return;
        }
        // Leaving the end region rearms the request, so scrolling back down asks again even if no
        // rows arrived.
        if (!isNearEnd()) {
            loadMoreRequested = false;
            return;
        }
        LoadStatusAdapter.Status status = loadStatusAdapter.getStatus();
        // An empty inner adapter, a shown failure (retried only by tapping the footer) or the
        // no-more status all stop automatic requests; a pending request blocks repeats from every
        // scroll step.
        if (loadMoreRequested || adapter.getItemCount() == 0
                || status == LoadStatusAdapter.Status.STATUS_LOAD_FAILURE
                || status == LoadStatusAdapter.Status.STATUS_NO_MORE) {
            return;
        }
        loadMoreRequested = true;
        onLoadMoreListener.onLoadMore();
    }

    /**
     * Handles LinearLayoutManager (GridLayoutManager too, as its subclass) and
     * StaggeredGridLayoutManager; any other layout manager, or none, leaves lastVisible at
     * NO_POSITION and reports false.
     */
    private boolean isNearEnd() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int lastVisible = RecyclerView.NO_POSITION;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Each span reports its own last visible position and the largest is kept; NO_POSITION
            // is -1, so any real position replaces it.
            for (int position : ((StaggeredGridLayoutManager) layoutManager)
                    .findLastVisibleItemPositions(null)) {
                lastVisible = Math.max(lastVisible, position);
            }
        }
        // Example: with 21 items in the wrapper and VISIBLE_THRESHOLD 1 the bound is 21 - 1 - 1 =
        // 19, so a last visible position of 19 or 20 counts as near the end.
        return lastVisible != RecyclerView.NO_POSITION
                && lastVisible >= loadStatusAdapter.getItemCount() - 1 - VISIBLE_THRESHOLD;
    }

    public void setStatus(LoadStatusAdapter.Status status) {
        // Cleared before the wrapper takes the status; the footer tap handler follows this with
        // notifyStatusChanged.
        loadMoreRequested = false;
        loadStatusAdapter.setStatus(status);
    }

    public boolean isLoading() {
        return loadStatusAdapter.getStatus() == LoadStatusAdapter.Status.STATUS_LOADING;
    }

    public boolean isFailureStatus() {
        return loadStatusAdapter.getStatus() == LoadStatusAdapter.Status.STATUS_LOAD_FAILURE;
    }

    public void notifyStatusChanged() {
        loadStatusAdapter.notifyStatusChanged();
    }

    public void notifyDataSetChanged() {
        // These go to the inner adapter, so positions count only the caller's rows, never the
        // footer.
        adapter.notifyDataSetChanged();
    }

    public void notifyItemChanged(int position) {
        adapter.notifyItemChanged(position);
    }

    public void notifyItemInserted(int position) {
        adapter.notifyItemInserted(position);
    }

    public void notifyItemRemoved(int position) {
        adapter.notifyItemRemoved(position);
    }

    public void notifyItemMoved(int fromPosition, int toPosition) {
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    public void notifyItemRangeInserted(int positionStart, int itemCount) {
        adapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    public void notifyItemRangeRemoved(int positionStart, int itemCount) {
        adapter.notifyItemRangeRemoved(positionStart, itemCount);
    }
}

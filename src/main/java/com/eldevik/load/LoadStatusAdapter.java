/*
 * Adds a footer for paging feedback below any RecyclerView adapter. Positions below the wrapped
 * adapter's count are delegated unchanged, and the single position equal to that count is the
 * footer while footerShown is set. Callers set a Status and then call notifyStatusChanged, which
 * uses footerShown to choose insert, remove or change, so the RecyclerView's idea of the item
 * count stays consistent. Grid and staggered-grid handling makes the footer span the full width.
 */
package com.eldevik.load;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.eldevik.framework.R;

/**
 * Wraps an adapter and appends one load-status footer row while the status is not
 * STATUS_LOAD_HIDE. Changes of the wrapped adapter are passed on through an observer.
 */
public class LoadStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * STATUS_LOAD_HIDE means no footer; the other three show a spinner or a message in it.
     */
    public enum Status {
        STATUS_LOAD_HIDE,
        STATUS_LOADING,
        STATUS_NO_MORE,
        STATUS_LOAD_FAILURE
    }

    /**
     * View type of the footer; the wrapped adapters use 0 and up.
     */
    private static final int TYPE_LOAD_STATUS = -1;

    /**
     * A raw type, so any adapter can be wrapped; its holders pass through this adapter untyped.
     */
    private final RecyclerView.Adapter adapter;
    private Status status = Status.STATUS_LOAD_HIDE;
    /**
     * Whether the RecyclerView has been told about a footer row. It follows status only when a
     * change is notified, so the item count always matches what was notified.
     */
    private boolean footerShown;

    @SuppressWarnings("unchecked")
    public LoadStatusAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        // Registered in the constructor and never removed in this class, so the wrapper keeps
        // following the wrapped adapter.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // notifyDataSetChanged makes the RecyclerView re-read the whole count, so the
                // footer can appear or vanish here without its own insert or remove.
                footerShown = isStatusShown();
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Range events keep the wrapped adapter's positions, which stay valid here because
                // the footer comes after every wrapped row.
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Inserted rows push the footer down along with the later rows, so no separate
                // footer notify is needed.
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // RecyclerView moves one item at a time.
                notifyItemMoved(fromPosition, toPosition);
            }
        });
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Takes effect on screen with notifyStatusChanged() or a data-set change.
     */
    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Inserts, removes or redraws the footer row to match the status.
     */
    public void notifyStatusChanged() {
        boolean show = isStatusShown();
        // The footer sits right after the wrapped rows, so with 20 of them it is at position 20.
        int footerPosition = adapter.getItemCount();
        // Changing between shown statuses, such as LOADING to NO_MORE, only rebinds the existing
        // row.
        if (show && footerShown) {
            notifyItemChanged(footerPosition);
        } else if (show) {
            // Set before the notify so getItemCount already counts the new row when the
            // RecyclerView asks.
            footerShown = true;
            notifyItemInserted(footerPosition);
        } else if (footerShown) {
            // Cleared before the notify so the count drops by one together with the removal.
            footerShown = false;
            notifyItemRemoved(footerPosition);
        }
    }

    public boolean isFooter(int position) {
        // Reads footerShown, not status, so a status set but not yet notified does not turn a
        // position into the footer.
        return footerShown && position == adapter.getItemCount();
    }

    private boolean isStatusShown() {
        return status != Status.STATUS_LOAD_HIDE;
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + (footerShown ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooter(position)) {
            return TYPE_LOAD_STATUS;
        }
        return adapter.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_STATUS) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_load_status, parent, false);
            return new LoadStatusViewHolder(view);
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadStatusViewHolder) {
            ((LoadStatusViewHolder) holder).setStatus(status);
            // A staggered grid reads full span from the row's layout params, so it is set here on
            // every bind.
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        } else {
            adapter.onBindViewHolder(holder, position);
        }
    }

    /**
     * In a grid the footer takes the whole row; the other rows keep the span sizes already set.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // A layout manager set after this adapter is attached is not seen here, and its span
        // lookup is then left unwrapped.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup lookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isFooter(position)) {
                        // Returning the span count, such as 3 in a three-column grid, makes the
                        // footer fill its row.
                        return gridLayoutManager.getSpanCount();
                    }
                    return lookup.getSpanSize(position);
                }
            });
        }
    }

    static class LoadStatusViewHolder extends RecyclerView.ViewHolder {
        private final View progressView;
        private final TextView messageView;

        LoadStatusViewHolder(View itemView) {
            super(itemView);
            progressView = itemView.findViewById(R.id.progress);
            messageView = itemView.findViewById(R.id.message);
        }

        /**
         * STATUS_LOAD_HIDE matches no branch, so the views keep their last state.
         */
        void setStatus(Status status) {
            if (status == Status.STATUS_LOADING) {
                progressView.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
            } else if (status == Status.STATUS_NO_MORE) {
                progressView.setVisibility(View.GONE);
                messageView.setText(R.string.no_more_data);
                messageView.setVisibility(View.VISIBLE);
            } else if (status == Status.STATUS_LOAD_FAILURE) {
                progressView.setVisibility(View.GONE);
                messageView.setText(R.string.load_failure);
                messageView.setVisibility(View.VISIBLE);
            }
        }
    }
}

/*
 * Reports row taps as adapter positions. One shared listener goes on every row view, both those
 * present at creation and each one attached later, and on a click it resolves the holder's
 * position before calling the registered listener. The listener is read on every click, so it can
 * be set or replaced at any time.
 */
package com.eldevik.load;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps on RecyclerView rows with their adapter position. It sets a click listener on each
 * row view as the row is attached, so it replaces any click listener a holder put on its item view.
 */
public class ItemClickSupport {
    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    /**
     * Works out the row from the clicked view on each click instead of storing positions, which
     * change as rows are recycled.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps before a listener is set are ignored.
            if (onItemClickListener == null) {
                return;
            }
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
            int position = holder.getAdapterPosition();
            // A row being removed or not yet laid out has no position.
            if (position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClicked(recyclerView, position, v);
            }
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener attachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    view.setOnClickListener(onClickListener);
                }

                // Nothing to undo; the listener is set again on the next attach.
                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Rows already attached get no attach callback, so they are wired here.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            recyclerView.getChildAt(i).setOnClickListener(onClickListener);
        }
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    /**
     * Attaches a new instance to the RecyclerView; call it once per RecyclerView.
     */
    public static ItemClickSupport addTo(RecyclerView view) {
        return new ItemClickSupport(view);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}

/*
 * Single callback carrying the list position of an item to delete.
 */
package com.dralezo.flobber.module.history;

public interface HistoryListener {
    void onHistoryDelete(int position);
}

/*
 * Two callbacks, play and delete, each naming its item by list position.
 */
package com.dralezo.flobber.module.offline;

public interface OfflineListener {
    void onItemPlay(int position);
    void onItemDelete(int position);
}

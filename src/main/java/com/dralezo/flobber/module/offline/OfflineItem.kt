/*
 * Wraps an optional DownloadSource for one row; rows with null bind nothing.
 */
package com.dralezo.flobber.module.offline

import com.dralezo.flobber.common.DownloadSource

data class OfflineItem(val downloadSource: DownloadSource? = null) {
    override fun toString(): String = "Offline(downloadSource=$downloadSource)"
}

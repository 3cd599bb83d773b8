/*
 * Carries a download link and play list for one source.
 */
package com.dralezo.flobber.common.response

data class DownloadResponse(val id: Long, val source_id: Long, val down_url: String, val play_list: String)

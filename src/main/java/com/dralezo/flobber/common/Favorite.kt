package com.dralezo.flobber.common

/**
 * One row of the favorite table. desc holds the intro column.
 */
data class Favorite(
    val id: Int,
    val source_id: Int,
    val title: String?,
    val publish: String?,
    val desc: String?,
    val image_url: String?,
    val web_id: Int,
    val last_time: String?
)

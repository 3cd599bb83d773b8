package com.dralezo.flobber.common

/**
 * Notice banner. updated_at tells notices apart and is compared with Checker.notice; a non-empty
 * url is opened when the banner is tapped.
 */
data class Notice(
    val updated_at: Long = 0,
    val message: String? = null,
    val url: String? = null
)

package com.dralezo.flobber.common

/**
 * Reply of the update check. notice is the updated_at of the current notice (0: no notice) and
 * update the time of the server's current config, compared with ConfigResponse.last.
 */
data class Checker(
    val notice: Long = 0,
    val country: String = "",
    val update: Long = 0
)

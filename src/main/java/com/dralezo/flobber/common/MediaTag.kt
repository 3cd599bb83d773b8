package com.dralezo.flobber.common

/**
 * Tag carried by an HLS media source: the raw source address (the key its play position is saved
 * under) and the source name shown in the player's title.
 */
data class MediaTag(val address: String, val name: String)

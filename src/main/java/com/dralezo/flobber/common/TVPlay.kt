/*
 * Pairs an integer id with an optional play list string.
 */
package com.dralezo.flobber.common

data class TVPlay(
    val id:Int,
    val play_list: String?
)

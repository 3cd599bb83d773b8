package com.dralezo.flobber.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 源数据表
 */
@Entity(
    tableName = "tv_source"
)
/**
 * The id is supplied by the caller, not generated. A missing play list is stored as NULL.
 */
data class TvSourceEntity(@PrimaryKey val id: Int,

                          val play_list: String?) {

    override fun toString(): String {
        return "Source(id=$id, play_list=$play_list)"
    }
}

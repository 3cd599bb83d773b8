/*
 * Room entity for tv_source. Its primary key id is supplied by the caller, not generated, and
 * play_list is nullable text.
 */
package com.dralezo.flobber.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 源数据表
 */
@Entity(
    tableName = "tv_source"
)
data class TvSourceEntity(@PrimaryKey val id: Int,

                          @ColumnInfo(name = "play_list") val playList: String?) {

    override fun toString(): String {
        return "Source(id=$id, play_list=$playList)"
    }
}

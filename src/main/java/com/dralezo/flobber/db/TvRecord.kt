package com.dralezo.flobber.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 记录表
 */
@Entity(
    tableName = "tv_record"
)
data class TvRecord(

    val url: String,

    val time: Long) {

    /**
     * A value of 0 tells Room to let SQLite assign the id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var recordId: Int = 0

    override fun toString(): String {
        return "Record(url=$url, time=$time)"
    }
}

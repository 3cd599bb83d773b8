/*
 * Room DAO for tv_record, which holds a time for each url. upsert does the lookup and then the
 * update or insert in one transaction.
 */
package com.dralezo.flobber.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface RecordDao {

    @Query("SELECT * FROM tv_record WHERE url = :url")
    fun findByUrl(url: String): TvRecord?

    @Query("UPDATE tv_record SET time = :time WHERE url = :url")
    fun updateTime(url: String, time: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(record: TvRecord)

    @Transaction
    fun upsert(url: String, time: Long) {
        val record = findByUrl(url)
        // An existing url only gets its time changed, so its recordId stays the same.
        if (record != null) {
            updateTime(url, time)
        } else {
            insert(TvRecord(url, time))
        }
    }
}

/*
 * Keeps offline-play entries in the play_offline SQLite table, using the database helper returned
 * by TvDatabaseHelper. Callers get one shared store from getInstance. saveSource adds or replaces
 * a row with state 0 and the current time, and loadAll returns every row, newest first, as
 * DownloadSource objects. exists and deleteSource find rows by source address (s_address), while
 * updateState finds a row by its id. Each write runs inside its own transaction on the writable
 * database.
 */
package com.dralezo.flobber.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.dralezo.flobber.common.DownloadSource
import com.dralezo.flobber.common.TVInfo
import com.dralezo.flobber.common.TVSource

class OfflineSourceStore private constructor() {
    companion object{
        @Volatile
        private var instance: OfflineSourceStore? = null
        fun getInstance(): OfflineSourceStore {
            // Double-checked locking: the volatile field lets most calls skip the lock, and the
            // second null check inside the lock stops two threads from both creating an instance.
            return instance ?: synchronized(this) {
                instance ?: OfflineSourceStore().also { instance = it }
            }
        }
    }

    /**
     * The !! throws a NullPointerException while the store is being built if
     * TvDatabaseHelper.getInstance() returns null.
     */
    private val dbHelper = TvDatabaseHelper.getInstance()!!

    fun saveSource(tvInfo: TVInfo, tvSource: TVSource) {
        val db: SQLiteDatabase = dbHelper.writableDatabase
        db.beginTransaction()
        // REPLACE removes any row that clashes on a unique or primary key before it inserts, so a
        // saved source always starts again at state 0 with last_time set to the current UTC time.
        val sql = "REPLACE INTO play_offline(source_id, title,image_url,s_address,s_name,state,last_time)" +
                " VALUES " +
                "(?, ?, ?, ?, ?," +
                "0, datetime('now'))"
        db.execSQL(sql, arrayOf<Any?>(tvInfo.id, tvInfo.title, tvInfo.image_url, tvSource.address, tvSource.name))
        // Without this mark, endTransaction rolls the insert back.
        db.setTransactionSuccessful()
        db.endTransaction()

    }

    fun deleteSource(downloadSource: DownloadSource) {
        val db: SQLiteDatabase = dbHelper.writableDatabase
        db.beginTransaction()
        // Removes every row with this address, not just the first one.
        val sql = "DELETE FROM 'play_offline' WHERE s_address = ?"
        db.execSQL(sql, arrayOf<Any?>(downloadSource.address))
        db.setTransactionSuccessful()
        db.endTransaction()

    }

    fun exists(address: String): Boolean {
        // An empty address returns false without running a query.
        if (TextUtils.isEmpty(address)) return false
        val db: SQLiteDatabase = dbHelper.readableDatabase
        val cursor: Cursor = db.query(
            "play_offline",
            null,
            "s_address=?",
            arrayOf(address),
            null,
            null,
            null
        )
        val count: Int = cursor.count
        cursor.close()
        return count > 0
    }

    fun loadAll(): MutableList<DownloadSource> {
        val db: SQLiteDatabase = dbHelper.readableDatabase
        // datetime('now') text sorts in time order, so the most recently saved rows come first.
        val cursor: Cursor = db.query("play_offline", null, null, null, null, null, "last_time desc")
        val sources = mutableListOf<DownloadSource>()
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                // Each row becomes one DownloadSource, with the values passed in constructor order
                // (id, title, image, name, address, state, task id).
                val id = cursor.getInt(cursor.getColumnIndex("id"))
                val title: String = cursor.getString(cursor.getColumnIndex("title"))
                val imageUrl: String = cursor.getString(cursor.getColumnIndex("image_url"))
                val name: String = cursor.getString(cursor.getColumnIndex("s_name"))
                val address: String = cursor.getString(cursor.getColumnIndex("s_address"))
                val state = cursor.getInt(cursor.getColumnIndex("state"))
                val taskId = cursor.getInt(cursor.getColumnIndex("task_id"))
                sources.add(
                    DownloadSource(
                        id,
                        title,
                        imageUrl,
                        name,
                        address,
                        state,
                        taskId
                    )
                )
            }
        }
        cursor.close()
        return sources
    }

    fun updateState(source: DownloadSource) {
        val db: SQLiteDatabase = dbHelper.writableDatabase
        db.beginTransaction()
        val values = ContentValues()
        values.put("state", source.state)
        // Matches on the row id, given as a string argument, so the source's address is not used
        // here.
        db.update("play_offline", values, "id=?", arrayOf("${source.id}"))
        db.setTransactionSuccessful()
        db.endTransaction()
    }
}

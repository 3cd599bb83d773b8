/*
 * Keeps the user's favorite shows in the favorite table of the SQLite database opened by the
 * shared TvDatabaseHelper. add writes a TVInfo as a row keyed by id and stamps last_time with the
 * current time. list reads rows newest first, so the most recently added or re-added favorite
 * comes first. remove deletes by source and web id, and contains checks by the id primary key.
 */
package com.dralezo.flobber.db

import android.database.DatabaseUtils

import com.dralezo.flobber.common.Favorite
import com.dralezo.flobber.common.TVInfo

/**
 * 收藏表操作
 */
class FavoriteDao {
    /**
     * The helper is fetched once when the DAO is built; getInstance creates it on first use, so
     * the non-null assertion holds.
     */
    private var dbHelper: TvDatabaseHelper = TvDatabaseHelper.getInstance()!!

    /**
     * 添加或更新收藏
     */
    fun add(tvInfo: TVInfo) {
        val db = dbHelper.writableDatabase
        db.beginTransaction()
        // REPLACE deletes any existing row with the same primary key id before inserting, so
        // adding a favorite twice overwrites its fields and refreshes last_time instead of
        // failing.
        val sql = "REPLACE INTO favorite(id,source_id,title,image_url,publish,intro,web_id,last_time) VALUES " +
                "(?,?,?,?,?,?,?,datetime('now'))"
        // Values are bound as strings, and a missing one as NULL; integer column affinity stores
        // numeric text back as integers.
        db.execSQL(sql, arrayOf<Any?>(
                tvInfo.id.toString(),
                tvInfo.source_id,
                tvInfo.title,
                tvInfo.image_url,
                tvInfo.publish,
                tvInfo.desc,
                tvInfo.web_id.toString()
        ))
        db.setTransactionSuccessful()
        db.endTransaction()
    }

    /**
     * 删除收藏
     */
    fun remove(sourceId: Int, webId: Int) {
        val db = dbHelper.writableDatabase
        db.beginTransaction()
        // Matches on the source_id and web_id pair rather than id; only id is unique, so every row
        // sharing both values is removed.
        val sql = "DELETE FROM \"favorite\" WHERE source_id = \"$sourceId\" AND web_id=\"$webId\""
        db.execSQL(sql)
        db.setTransactionSuccessful()
        db.endTransaction()
    }

    /**
     * 查询所有收藏
     */
    fun list(): List<Favorite>? {
        val db = dbHelper.readableDatabase
        val cursor = db.query("favorite", null, null, null, null, null, "last_time desc")
        // An empty table yields null rather than an empty list, so callers must check for null.
        return if (cursor.count > 0) {
            val list = mutableListOf<Favorite>()
            while (cursor.moveToNext()) {
                val id = cursor.getInt(cursor.getColumnIndex("id"))
                val source_id = cursor.getInt(cursor.getColumnIndex("source_id"))
                val title = cursor.getString(cursor.getColumnIndex("title"))
                val publish = cursor.getString(cursor.getColumnIndex("publish"))
                val intro = cursor.getString(cursor.getColumnIndex("intro"))
                val image_url = cursor.getString(cursor.getColumnIndex("image_url"))
                val web_id = cursor.getInt(cursor.getColumnIndex("web_id"))
                val last_time = cursor.getString(cursor.getColumnIndex("last_time"))

                // The intro column, filled from TVInfo.desc by add, is passed in the Favorite's
                // intro slot.
                val favorite = Favorite(
                        id, source_id, title, publish, intro, image_url,
                        web_id, last_time
                )
                list.add(favorite)
            }
            list
        } else {
            // apply runs in both branches, so the cursor is closed after the list is built or when
            // null is returned.
            null
        }.apply { cursor.close() }
    }

    /**
     * 判断是否存在
     */
    fun contains(id: Int): Boolean {
        // queryNumEntries counts the rows matching the selection, with the id bound as a string.
        val count = DatabaseUtils.queryNumEntries(dbHelper.readableDatabase, "favorite",
                "id=?", arrayOf(id.toString() + ""))
        return count > 0
    }
}

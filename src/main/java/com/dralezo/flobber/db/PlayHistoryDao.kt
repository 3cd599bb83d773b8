/*
 * Records which shows were played, and from which source, in the play_history table of the shared
 * SQLite database. save stores a TVInfo together with a TVSource under the show's id and stamps
 * last_time with the current time. list reads rows newest first and rebuilds each TVInfo with its
 * tvSource attached, so a history entry carries both the show and the source it was played from.
 * delete removes entries by source_id. The helper is fetched in init, before any of these methods
 * can run.
 */
package com.dralezo.flobber.db

import com.dralezo.flobber.common.TVInfo
import com.dralezo.flobber.common.TVSource

class PlayHistoryDao {
    /**
     * Assigned in the init block when the DAO is constructed.
     */
    private var dbHelper: TvDatabaseHelper

    fun save(tvInfo: TVInfo, tvSource: TVSource) {
        val db = dbHelper.writableDatabase
        db.beginTransaction()
        // Fifteen placeholders match the fifteen values bound below; last_time comes from
        // datetime('now'), which SQLite gives in UTC.
        val sql = "REPLACE INTO play_history(id,source_id, title, released,tags, director,starring,area,publish,intro,image_url,web_id,t_type,s_address,s_name,last_time) VALUES " +
                "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, datetime('now'))"
        // The value order must follow the column list above; desc fills intro, and the source's
        // address and name fill s_address and s_name.
        db.execSQL(sql, arrayOf<Any?>(
                tvInfo.id.toString(),
                tvInfo.source_id.toString(),
                tvInfo.title.toString(),
                tvInfo.released.toString(),
                tvInfo.tags.toString(),
                tvInfo.director.toString(),
                tvInfo.starring.toString(),
                tvInfo.area.toString(),
                tvInfo.publish.toString(),
                tvInfo.desc.toString(),
                tvInfo.image_url.toString(),
                tvInfo.web_id.toString(),
                tvInfo.t_type.toString(),
                tvSource.address.toString(),
                tvSource.name.toString()
        ))
        db.setTransactionSuccessful()
        db.endTransaction()
    }

    fun delete(tvInfo: TVInfo) {
        val db = dbHelper.writableDatabase
        db.beginTransaction()
        val sourceId = tvInfo.source_id
        // Removes every history row sharing this show's source_id, not only the row with its id.
        val sql = "DELETE FROM 'play_history' WHERE source_id = ?"
        db.execSQL(sql, arrayOf<Any?>(sourceId.toString()))
        db.setTransactionSuccessful()
        db.endTransaction()
    }

    fun list(): List<TVInfo>? {
        val db = dbHelper.readableDatabase
        val cursor = db.query("play_history", null, null, null, null, null, "last_time desc")
        // An empty table yields null rather than an empty list.
        return if (cursor.count > 0) {
            val list: MutableList<TVInfo> = ArrayList()
            while (cursor.moveToNext()) {
                var tags = ""
                var webId = 0
                var type = 0
                // If reading tags, web_id or t_type throws, they stay at "", 0 and 0 and the row
                // is still added.
                try {
                    tags = cursor.getString(cursor.getColumnIndex("tags"))
                    webId = cursor.getInt(cursor.getColumnIndex("web_id"))
                    type = cursor.getInt(cursor.getColumnIndex("t_type"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val id = cursor.getString(cursor.getColumnIndex("id"))
                val source_id = cursor.getString(cursor.getColumnIndex("source_id"))
                val title = cursor.getString(cursor.getColumnIndex("title"))
                val released = cursor.getString(cursor.getColumnIndex("released"))
                val director = cursor.getString(cursor.getColumnIndex("director"))
                val starring = cursor.getString(cursor.getColumnIndex("starring"))
                val area = cursor.getString(cursor.getColumnIndex("area"))
                val publish = cursor.getString(cursor.getColumnIndex("publish"))
                val intro = cursor.getString(cursor.getColumnIndex("intro"))
                val image_url = cursor.getString(cursor.getColumnIndex("image_url"))
                // Arguments follow TVInfo's constructor order, not the column order: intro goes
                // into the description slot that save filled from desc, and update_time is left
                // null.
                val tvInfo = TVInfo(
                        id, area, intro, director, image_url, publish,
                        released, tags, source_id, starring, title, webId, t_type = type, update_time = null
                )
                val s_name = cursor.getString(cursor.getColumnIndex("s_name"))
                val s_address = cursor.getString(cursor.getColumnIndex("s_address"))
                // Reattaches the source stored with the row, read from s_name and s_address.
                tvInfo.tvSource = TVSource(s_name, s_address)

                list.add(tvInfo)
            }
            list
        } else {
            // The apply below closes the cursor in both branches.
            null
        }.apply { cursor.close() }
    }

    init {
        dbHelper = TvDatabaseHelper.getInstance()!!
    }
}

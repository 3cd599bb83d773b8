/*
 * Opens the app's SQLite file tv.db and creates the play_history, play_offline and favorite tables
 * that the DAOs read and write. The constructor is private, so getInstance lazily builds one
 * shared helper from the application context. onCreate and onUpgrade run the same CREATE TABLE IF
 * NOT EXISTS statements, so an upgrade creates missing tables but leaves existing ones as they
 * are. The only exception is an upgrade from versions below 3, which first drops two of the
 * tables.
 */
package com.dralezo.flobber.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import com.eldevik.framework.BaseApplication

class TvDatabaseHelper private constructor(context: Context?) :
    SQLiteOpenHelper(context, "tv.db", null, 5) {

    override fun onCreate(db: SQLiteDatabase) {
        Log.d("tag_db", "onCreate")
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS play_history (id integer PRIMARY KEY, source_id integer,"
                    + "title text,released text,tags text, director text, starring text,"
                    + "area text,publish text, intro text,image_url text,web_id integer,"
                    + "t_type integer,s_address text,s_name text,last_time timestamp DEFAULT CURRENT_TIMESTAMP )"
        ) //播放记录
        // s_address is UNIQUE, so a second offline row with the same address conflicts, while the
        // AUTOINCREMENT id never reuses a deleted value.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS play_offline (id integer PRIMARY KEY AUTOINCREMENT,"
                    + "source_id integer, title text,image_url text,web_id integer,s_address text UNIQUE,"
                    + "s_name text,state integer,task_id integer," + "last_time timestamp DEFAULT CURRENT_TIMESTAMP )"
        ) //离线下载记录
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS favorite (id integer PRIMARY KEY," +
                "source_id integer,title text,image_url text,web_id integer," +
                "publish text,intro text,last_time timestamp DEFAULT CURRENT_TIMESTAMP)"
        ) //收藏
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.d("tag_db", "onUpgrade")
        // Files from versions 1 or 2 lose play_history and play_offline, which are recreated below
        // with the current columns; favorite is kept. From versions 3 or 4, nothing is dropped.
        if (oldVersion < 3) {
            //清除之前的缓存表
            try {
                db.execSQL("DROP TABLE IF EXISTS play_history")
                db.execSQL("DROP TABLE IF EXISTS play_offline")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // CREATE TABLE IF NOT EXISTS adds no columns to a table that already exists.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS play_history (id integer PRIMARY KEY, source_id integer,"
                    + "title text,released text,tags text, director text, starring text,"
                    + "area text,publish text, intro text,image_url text,web_id integer,"
                    + "t_type integer,s_address text,s_name text,last_time timestamp DEFAULT CURRENT_TIMESTAMP )"
        ) //播放记录
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS play_offline (id integer PRIMARY KEY AUTOINCREMENT,"
                    + "source_id integer, title text,image_url text,web_id integer,s_address text UNIQUE,"
                    + "s_name text,state integer,task_id integer," + "last_time timestamp DEFAULT CURRENT_TIMESTAMP )"
        ) //离线下载记录
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS favorite (id integer PRIMARY KEY," +
                "source_id integer,title text,image_url text,web_id integer," +
                "publish text,intro text,last_time timestamp DEFAULT CURRENT_TIMESTAMP)"
        ) //收藏

    }

    companion object {
        private var instance: TvDatabaseHelper? = null

        fun getInstance(): TvDatabaseHelper? {
            // The null check and the creation are inside one lock, so concurrent first calls
            // create only one helper.
            synchronized(TvDatabaseHelper::class.java) {
                if (instance == null)
                    instance = TvDatabaseHelper(BaseApplication.getInstance())
            }
            return instance
        }
    }
}

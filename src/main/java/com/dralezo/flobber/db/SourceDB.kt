/*
 * Room database stored in the file source_db, holding TvContent, TvSourceEntity and TvRecord
 * tables and giving a DAO for each. getDatabase builds a single shared instance from the
 * application context with double-checked locking over a volatile field.
 * fallbackToDestructiveMigration makes a version change with no migration drop and recreate the
 * tables, losing their data.
 */
package com.dralezo.flobber.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = arrayOf(TvContent::class, TvSourceEntity::class, TvRecord::class), version = 2, exportSchema = false)
abstract class SourceDB : RoomDatabase() {
    abstract val contentDao: ContentDao
    abstract val sourceDao: SourceDao
    abstract val recordDao: RecordDao

    companion object {
        @Volatile
        private var instance: SourceDB? = null

        fun getDatabase(context: Context): SourceDB {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = Room.databaseBuilder(context.applicationContext, SourceDB::class.java, "source_db")
                                .fallbackToDestructiveMigration()
                                .build()
                    }
                }
            }
            return instance!!
        }
    }
}

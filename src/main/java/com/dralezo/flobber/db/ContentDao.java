/*
 * Declares Room access to tv_content: insert replaces any row with the same id, and findById
 * returns the row with that id.
 */
package com.dralezo.flobber.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface ContentDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TvContent content);

    @Query("SELECT * FROM tv_content WHERE id = :id")
    TvContent findById(int id);
}

/*
 * Declares Room access to tv_source: insert replaces any row with the same id, and findById
 * returns the row with that id.
 */
package com.dralezo.flobber.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface SourceDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TvSourceEntity source);

    @Query("SELECT * FROM tv_source WHERE id = :id")
    TvSourceEntity findById(int id);
}

/*
 * Implements SourceDao over a RoomDatabase. insert binds a TvSourceEntity's id and play list into
 * INSERT OR REPLACE on tv_source inside a transaction. findById selects by id and builds a
 * TvSourceEntity from the first row, or returns null when nothing matches.
 */
package com.dralezo.flobber.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SourceDaoImpl implements SourceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TvSourceEntity> __insertionAdapterOfTvSourceEntity;

  public SourceDaoImpl(RoomDatabase db) {
    this.__db = db;
    // The insertion adapter is compiled once and reused for every insert. Placeholder 1 takes the
    // id and placeholder 2 takes the play list.
    this.__insertionAdapterOfTvSourceEntity = new EntityInsertionAdapter<TvSourceEntity>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `tv_source` (`id`,`play_list`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TvSourceEntity value) {
        stmt.bindLong(1, value.getId());
        // A null play list goes through bindNull, because bindString does not accept null.
        if (value.getPlayList() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPlayList());
        }
      }
    };
    // The update statement is built but never kept or used.
    new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "UPDATE tv_source SET play_list = ? WHERE id = ?";
      }
    };
  }

  @Override
  public void insert(TvSourceEntity source) {
    __db.assertNotSuspendingTransaction();
    // The transaction is committed only by setTransactionSuccessful. If insert throws, the
    // endTransaction in finally rolls it back, so a failed insert leaves the table unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTvSourceEntity.insert(source);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public TvSourceEntity findById(int id) {
    final String _sql = "SELECT * FROM tv_source WHERE id = ?";
    // The query object comes from a shared pool and is returned to the pool in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlayList = CursorUtil.getColumnIndexOrThrow(_cursor, "play_list");
      final TvSourceEntity _result;
      // Only the first row is read. id is the primary key, so at most one row matches, and an
      // empty cursor gives null.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPlay_list;
        _tmpPlay_list = _cursor.getString(_cursorIndexOfPlayList);
        _result = new TvSourceEntity(_tmpId,_tmpPlay_list);
      } else {
        _result = null;
      }
      // Returning from inside try still runs the finally block, so the cursor is closed and the
      // query released before the caller gets the result.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

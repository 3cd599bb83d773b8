/*
 * Implements RecordDao over tv_record rows of url and time. insert writes a TvRecord with INSERT
 * OR REPLACE. findByUrl maps the first row with a matching url to a TvRecord. updateTime rewrites
 * the time of every row with that url. upsert runs RecordDao.DefaultImpls.upsert inside a
 * transaction. Each write opens a transaction first and ends it in finally, so a thrown error
 * rolls the write back.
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
public final class RecordDaoImpl implements RecordDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<TvRecord> __insertionAdapterOfRecord;

    private final SharedSQLiteStatement __preparedStmtOfUpdateTime;

    public RecordDaoImpl(RoomDatabase db) {
        this.__db = db;
        this.__insertionAdapterOfRecord = new EntityInsertionAdapter<TvRecord>(db) {
            public String createQuery() {
                // nullif turns a record id of 0 into NULL, which lets AUTOINCREMENT pick a fresh
                // id. For example, recordId 0 adds a new row, while recordId 5 replaces row 5.
                return "INSERT OR REPLACE INTO `tv_record` (`id`,`url`,`time`) VALUES (nullif(?, 0),?,?)";
            }

            public void bind(SupportSQLiteStatement statement, TvRecord value) {
                statement.bindLong(1, value.getRecordId());
                // A null url is bound as SQL NULL, because bindString does not take null.
                if (value.getUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUrl());
                }

                statement.bindLong(3, value.getTime());
            }
        };
        // This UPDATE is compiled once and shared. updateTime acquires it and returns it to the
        // pool after each use.
        this.__preparedStmtOfUpdateTime = new SharedSQLiteStatement(db) {
            public String createQuery() {
                return "UPDATE tv_record SET time = ? WHERE url = ?";
            }
        };
    }

    public void insert(TvRecord record) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfRecord.insert(record);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public TvRecord findByUrl(String url) {
        String _sql = "SELECT * FROM tv_record WHERE url = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null url binds NULL, and in SQL "url = NULL" is never true, so a null url always
        // returns null.
        if (url == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, url);
        }

        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

        TvRecord found;
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            TvRecord _result;
            // Only the first row is read. url has no unique index, so when duplicate urls exist
            // the row returned is whichever one SQLite yields first.
            if (_cursor.moveToFirst()) {
                String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                // The TvRecord constructor takes only url and time, so the stored id is copied in
                // afterwards with setRecordId.
                _result = new TvRecord(_tmpUrl,_tmpTime);
                int _tmpRecordId;
                _tmpRecordId = _cursor.getInt(_cursorIndexOfId);
                _result.setRecordId(_tmpRecordId);
            } else {
                _result = null;
            }

            found = _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

        return found;
    }

    public void updateTime(String url, long time) {
        this.__db.assertNotSuspendingTransaction();
        // Parameter 1 is the new time and parameter 2 is the url to match.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdateTime.acquire();
        _stmt.bindLong(1, time);
        if (url == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, url);
        }

        this.__db.beginTransaction();

        try {
            // Updates every row whose url matches. The count of changed rows is discarded, so a
            // url with no rows changes nothing and gives no signal.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // The shared statement is released only after the transaction ends, so the next caller
            // gets it unbound.
            this.__preparedStmtOfUpdateTime.release(_stmt);
        }

    }

    // Wraps RecordDao.DefaultImpls.upsert in one transaction, so all of its calls commit or roll back
    // together.
    public void upsert(String url, long time) {
        this.__db.beginTransaction();

        try {
            RecordDao.DefaultImpls.upsert(this, url, time);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }
}

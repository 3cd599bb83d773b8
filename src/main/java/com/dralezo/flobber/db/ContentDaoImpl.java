/*
 * Implements ContentDao over a RoomDatabase. insert binds a TvContent into a reused INSERT OR
 * REPLACE statement inside a transaction. findById runs a one-parameter SELECT and maps the first
 * row to a TvContent, or returns null when no row matches.
 */
package com.dralezo.flobber.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContentDaoImpl implements ContentDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<TvContent> __insertionAdapterOfTvContent;

    public ContentDaoImpl(RoomDatabase db) {
        this.__db = db;
        // The insertion adapter compiles its statement once and reuses it. Placeholder 1 takes the
        // id and placeholder 2 takes the content.
        this.__insertionAdapterOfTvContent = new EntityInsertionAdapter<TvContent>(db) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `tv_content` (`id`,`content`) VALUES (?,?)";
            }

            public void bind(SupportSQLiteStatement statement, TvContent value) {
                statement.bindLong(1, value.getId());
                // A null content must go through bindNull, because bindString does not accept
                // null.
                if (value.getContent() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getContent());
                }

            }
        };
    }

    public void insert(TvContent content) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfTvContent.insert(content);
            // Only marking the transaction successful before endTransaction makes it commit. If
            // insert throws, the endTransaction in finally rolls the change back.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public TvContent findById(int id) {
        // The query object comes from a shared pool; the release in finally returns it to the
        // pool.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tv_content WHERE id = ?", 1);
        _statement.bindLong(1, id);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

        TvContent found;
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            TvContent _result;
            // Only the first row is read. Since id is the primary key, at most one row can match,
            // and an empty cursor yields null.
            if (_cursor.moveToFirst()) {
                int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                _result = new TvContent(_tmpId,_tmpContent);
            } else {
                _result = null;
            }

            found = _result;
        } finally {
            // The cursor is closed and the query released even when reading a column throws.
            _cursor.close();
            _statement.release();
        }

        return found;
    }
}

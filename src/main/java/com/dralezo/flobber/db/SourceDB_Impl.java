/*
 * Builds the SQLite database behind SourceDB with three tables at schema version 2: tv_content,
 * tv_source and tv_record. createOpenHelper installs a RoomOpenHelper delegate that creates,
 * drops, opens and validates those tables. Each DAO getter builds its DAO lazily, once per
 * database instance. clearAllTables empties all three tables. Callbacks in mCallbacks are told
 * when the database is created, opened, or destructively migrated.
 */
package com.dralezo.flobber.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class SourceDB_Impl extends SourceDB {
  /**
   * These fields are volatile, so the unsynchronized null check in each getter sees a DAO only
   * after it is fully constructed.
   */
  private volatile SourceDao _sourceDao;

  private volatile RecordDao _recordDao;

  private volatile ContentDao _contentDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 is the schema version. The first hash string passed at the end matches the value
    // createAllTables stores in room_master_table. RoomOpenHelper compares the stored value on
    // open to detect a schema that differs, so any table change must update both places.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS leaves existing tables intact. tv_content and tv_source take their ids
        // from the caller, while tv_record assigns its own through AUTOINCREMENT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tv_content` (`id` INTEGER NOT NULL, `content` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tv_source` (`id` INTEGER NOT NULL, `play_list` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tv_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT NOT NULL, `time` INTEGER NOT NULL)");
        // Row 42 of room_master_table holds the identity hash that is checked on later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c4c30bd433d7d4f9907a7923b5869564')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // All three tables are dropped before the callbacks are told of the destructive migration,
        // so the callbacks see empty tables.
        _db.execSQL("DROP TABLE IF EXISTS `tv_content`");
        _db.execSQL("DROP TABLE IF EXISTS `tv_source`");
        _db.execSQL("DROP TABLE IF EXISTS `tv_record`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the invalidation tracker is initialised before the callbacks run,
        // so callbacks that use the database find it ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops any FTS sync triggers before a migration runs; none of these three tables is an
        // FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table is checked by building its expected TableInfo and comparing it with
        // TableInfo.read from the live database. The Column arguments are name, type, not-null
        // flag, position in the primary key (1 for id, 0 otherwise) and a null default. The first
        // mismatching table returns a failure, and a full match returns success.
        final HashMap<String, TableInfo.Column> _columnsTvContent = new HashMap<String, TableInfo.Column>(2);
        _columnsTvContent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTvContent.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTvContent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTvContent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTvContent = new TableInfo("tv_content", _columnsTvContent, _foreignKeysTvContent, _indicesTvContent);
        final TableInfo _existingTvContent = TableInfo.read(_db, "tv_content");
        if (! _infoTvContent.equals(_existingTvContent)) {
          // The failure message names the table and its entity class, then prints the expected and
          // found layouts so the difference can be read.
          return new RoomOpenHelper.ValidationResult(false, "tv_content(com.dralezo.flobber.db.Content).\n"
                  + " Expected:\n" + _infoTvContent + "\n"
                  + " Found:\n" + _existingTvContent);
        }
        final HashMap<String, TableInfo.Column> _columnsTvSource = new HashMap<String, TableInfo.Column>(2);
        _columnsTvSource.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTvSource.put("play_list", new TableInfo.Column("play_list", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTvSource = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTvSource = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTvSource = new TableInfo("tv_source", _columnsTvSource, _foreignKeysTvSource, _indicesTvSource);
        final TableInfo _existingTvSource = TableInfo.read(_db, "tv_source");
        if (! _infoTvSource.equals(_existingTvSource)) {
          return new RoomOpenHelper.ValidationResult(false, "tv_source(com.dralezo.flobber.db.Source).\n"
                  + " Expected:\n" + _infoTvSource + "\n"
                  + " Found:\n" + _existingTvSource);
        }
        final HashMap<String, TableInfo.Column> _columnsTvRecord = new HashMap<String, TableInfo.Column>(3);
        _columnsTvRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // tv_record marks url and time as not-null, so its expected columns differ from the two
        // other tables in that flag.
        _columnsTvRecord.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTvRecord.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTvRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTvRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTvRecord = new TableInfo("tv_record", _columnsTvRecord, _foreignKeysTvRecord, _indicesTvRecord);
        final TableInfo _existingTvRecord = TableInfo.read(_db, "tv_record");
        if (! _infoTvRecord.equals(_existingTvRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "tv_record(com.dralezo.flobber.db.Record).\n"
                  + " Expected:\n" + _infoTvRecord + "\n"
                  + " Found:\n" + _existingTvRecord);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c4c30bd433d7d4f9907a7923b5869564", "7f5567bbbf04f245a8d13c3a66ded9eb");
    // The helper config carries the context, the database name and the callback above.
    // configuration.sqliteOpenHelperFactory then builds the actual helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so the tracker watches just the three table names.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tv_content","tv_source","tv_record");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because deleting and vacuuming block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tv_content`");
      _db.execSQL("DELETE FROM `tv_source`");
      _db.execSQL("DELETE FROM `tv_record`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete commits, a full WAL checkpoint runs. VACUUM runs only when no outer
      // transaction is still open, since SQLite cannot VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SourceDao getSourceDao() {
    // Double-checked locking: the fast path skips locking once the DAO exists. The re-check inside
    // the lock makes two racing threads share one SourceDaoImpl.
    if (_sourceDao != null) {
      return _sourceDao;
    } else {
      synchronized(this) {
        if(_sourceDao == null) {
          _sourceDao = new SourceDaoImpl(this);
        }
        return _sourceDao;
      }
    }
  }

  @Override
  public RecordDao getRecordDao() {
    // Uses the same double-checked pattern, so only one RecordDaoImpl is made for this database.
    if (_recordDao != null) {
      return _recordDao;
    } else {
      synchronized(this) {
        if(_recordDao == null) {
          _recordDao = new RecordDaoImpl(this);
        }
        return _recordDao;
      }
    }
  }

  @Override
  public ContentDao getContentDao() {
    // Uses the same double-checked pattern, so only one ContentDaoImpl is made for this database.
    if (_contentDao != null) {
      return _contentDao;
    } else {
      synchronized(this) {
        if(_contentDao == null) {
          _contentDao = new ContentDaoImpl(this);
        }
        return _contentDao;
      }
    }
  }
}

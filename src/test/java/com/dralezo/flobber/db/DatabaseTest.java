/*
 * Checks the storage layer against concrete rows: three SQLite-backed stores (play history,
 * favourites, offline sources) and the Room database's content, source and record tables. Each
 * test writes only through the public store and DAO methods, then reads back to check four rules:
 * replacement by key, deletion, newest-first order and the result for absent keys. The upgrade
 * test writes database files by hand at old schema versions before any store opens them, so
 * opening them runs the upgrade path. Room calls go through PlayEnv.io, while the SQLite stores
 * are called directly.
 */
package com.dralezo.flobber.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import com.dralezo.flobber.common.DownloadSource;
import com.dralezo.flobber.common.TVInfo;
import com.dralezo.flobber.common.TVSource;
import com.dralezo.flobber.module.play.PlayEnv;
import com.google.android.exoplayer2.offline.Download;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SQLite tables (history, favourites, offline) and the Room cache: replace, delete, order, upgrade. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Before
    public void prepare() throws Exception {
        // Runs before every test, so each one starts from what PlayEnv.prepare sets up.
        PlayEnv.prepare();
    }

    @Test
    public void sqliteTablesReplaceDeleteAndListNewestFirst() throws Exception {
        PlayHistoryDao history = new PlayHistoryDao();
        FavoriteDao favorites = new FavoriteDao();
        OfflineSourceStore offline = OfflineSourceStore.Companion.getInstance();
        // An empty table reads back as null rather than an empty list, so callers of list() must
        // check for null.
        assertNull(history.list());
        assertNull(favorites.list());
        history.save(info("101", "501", "Old"), new TVSource("HD", "u1"));
        favorites.add(info("101", "501", "Old"));
        offline.saveSource(info("101", "501", "Old"), new TVSource("HD", "u1"));
        // The gap of over one second makes the second batch's stored time strictly later than the
        // first's even at whole-second precision, so the newest-first order checked below is
        // settled.
        Thread.sleep(1100);
        // Two saves for one title leave a single history row whose source is the last one saved
        // (EP2/u3); adding the same favourite or offline address twice likewise leaves one row
        // each.
        history.save(info("102", "502", "New"), new TVSource("EP1", "u2"));
        history.save(info("102", "502", "New"), new TVSource("EP2", "u3"));
        favorites.add(info("102", "502", "New"));
        favorites.add(info("102", "502", "New"));
        offline.saveSource(info("102", "502", "New"), new TVSource("EP1", "u2"));
        offline.saveSource(info("102", "502", "New"), new TVSource("EP1", "u2"));

        List<TVInfo> played = history.list();
        assertEquals(2, played.size());
        assertEquals("New", played.get(0).getTitle());
        assertEquals(new TVSource("EP2", "u3"), played.get(0).getTvSource());
        // Favourites come back newest first: 102 was added after the sleep, so it precedes 101.
        assertEquals(List.of(102, 101), List.of(favorites.list().get(0).getId(), favorites.list().get(1).getId()));
        assertTrue(favorites.contains(101));
        List<DownloadSource> stored = offline.loadAll();
        assertEquals(2, stored.size());
        // Offline rows are also newest first, so index 0 is u2 and index 1 is the older u1, which
        // the update and delete below rely on.
        assertEquals("u2", stored.get(0).getAddress());

        // Id 999 matches no row, yet the row with source id 502 goes, so history deletion keys on
        // the source id; only "Old" remains.
        history.delete(info("999", "502", "Other row, same source id"));
        // Removal is keyed by the source id 501, while contains below is asked with the title id
        // 101.
        favorites.remove(501, 1);
        // The state change only reaches the table through updateState; the loadAll below reads it
        // back from storage.
        stored.get(0).setState(Download.STATE_COMPLETED);
        offline.updateState(stored.get(0));
        offline.deleteSource(stored.get(1));
        assertEquals("Old", history.list().get(0).getTitle());
        assertEquals(1, history.list().size());
        assertFalse(favorites.contains(101));
        assertEquals(1, favorites.list().size());
        assertFalse(offline.exists("u1"));
        assertEquals(Download.STATE_COMPLETED, offline.loadAll().get(0).getState());
    }

    @Test
    public void roomCacheInsertsReplacesAndUpsertsRecords() {
        SourceDB db = SourceDB.Companion.getDatabase(PlayEnv.app());
        PlayEnv.io(() -> {
            db.getContentDao().insert(new TvContent(7, "a"));
            db.getContentDao().insert(new TvContent(7, "b"));
            db.getSourceDao().insert(new TvSourceEntity(7, "x"));
            db.getSourceDao().insert(new TvSourceEntity(7, null));
            db.getRecordDao().upsert("k", 100);
            db.getRecordDao().upsert("k", 250);
            db.getRecordDao().upsert("j", 5);
            return null;
        });
        // The second insert with key 7 replaced the first, and a missing key (8) reads as null.
        assertEquals("b", PlayEnv.io(() -> db.getContentDao().findById(7)).getContent());
        assertNull(PlayEnv.io(() -> db.getContentDao().findById(8)));
        // A source row inserted with a null play list replaces the earlier "x", so the null is
        // stored, not skipped.
        assertNull(PlayEnv.io(() -> db.getSourceDao().findById(7)).getPlayList());
        TvRecord k = PlayEnv.io(() -> db.getRecordDao().findByUrl("k"));
        TvRecord j = PlayEnv.io(() -> db.getRecordDao().findByUrl("j"));
        // Upsert on an existing url overwrites its time (100 becomes 250) instead of adding a row,
        // while a new url gets a row with its own record id.
        assertEquals(250, k.getTime());
        assertEquals(5, j.getTime());
        assertTrue(j.getRecordId() != k.getRecordId());
        assertNull(PlayEnv.io(() -> db.getRecordDao().findByUrl("none")));
    }

    @Test
    public void upgradesOldFiles() {
        // Below version 3 history and offline rows are dropped, favourites kept; from 3 on all are kept.
        oldTvDb(2);
        // With the version 2 file the history rows are gone but the one favourite survives.
        assertNull(new PlayHistoryDao().list());
        assertEquals(1, new FavoriteDao().list().size());
        // oldTvDb deletes and rewrites tv.db, so the version 3 case starts from the same three
        // rows and not from the file upgraded from version 2.
        oldTvDb(3);
        assertEquals(1, new PlayHistoryDao().list().size());
        assertTrue(OfflineSourceStore.Companion.getInstance().exists("u1"));

        // An older Room file (version 1) is rebuilt empty.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(PlayEnv.app().getDatabasePath("source_db"), null);
        old.execSQL("CREATE TABLE tv_record (id INTEGER PRIMARY KEY, url TEXT)");
        old.execSQL("INSERT INTO tv_record VALUES (1, 'k')");
        old.setVersion(1);
        old.close();
        SourceDB db = SourceDB.Companion.getDatabase(PlayEnv.app());
        // The old row for "k" is gone after the open, so the file was rebuilt, not migrated.
        assertNull(PlayEnv.io(() -> db.getRecordDao().findByUrl("k")));
        PlayEnv.io(() -> {
            // A write after the rebuild succeeds and reads back, so the new tables are usable.
            db.getRecordDao().upsert("k", 1);
            return null;
        });
        assertEquals(1, PlayEnv.io(() -> db.getRecordDao().findByUrl("k")).getTime());
    }

    /**
     * Rewrites tv.db at the given schema version with one row per table for title 101, source 501
     * and address u1, so the next store to open it runs the upgrade from that version.
     */
    private static void oldTvDb(int version) {
        try {
            PlayEnv.prepare();
        } catch (Exception e) {
            // prepare throws a checked exception; rethrowing it as an AssertionError keeps this
            // helper free of a throws clause.
            throw new AssertionError(e);
        }
        // Deleting first lets openOrCreateDatabase start from an empty file; otherwise the plain
        // CREATE TABLE statements would fail on tables already there.
        PlayEnv.app().deleteDatabase("tv.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(PlayEnv.app().getDatabasePath("tv.db"), null);
        old.execSQL("CREATE TABLE play_history (id integer PRIMARY KEY, source_id integer, title text, released text,"
                + " tags text, director text, starring text, area text, publish text, intro text, image_url text,"
                + " web_id integer, t_type integer, s_address text, s_name text, last_time timestamp)");
        old.execSQL("CREATE TABLE play_offline (id integer PRIMARY KEY AUTOINCREMENT, source_id integer, title text,"
                + " image_url text, web_id integer, s_address text UNIQUE, s_name text, state integer, task_id integer,"
                + " last_time timestamp)");
        old.execSQL("CREATE TABLE favorite (id integer PRIMARY KEY, source_id integer, title text, image_url text,"
                + " web_id integer, publish text, intro text, last_time timestamp)");
        old.execSQL("INSERT INTO play_history (id, source_id, title, s_address, s_name) VALUES (101, 501, 'T', 'u1', 'HD')");
        old.execSQL("INSERT INTO play_offline VALUES (1, 501, 'T', 'i', 1, 'u1', 'HD', 3, 0, '2024-01-01')");
        old.execSQL("INSERT INTO favorite VALUES (101, 501, 'T', 'i', 1, 'HD', 'x', '2024-01-01')");
        // The version is stamped last and the file closed, so the app's helper compares against
        // this number when it opens the file.
        old.setVersion(version);
        old.close();
    }

    /**
     * Builds a title from the given id (first argument), source id (ninth) and title (eleventh);
     * every other field is fixed filler, since these tests key only on those three.
     */
    private static TVInfo info(String id, String sourceId, String title) {
        return new TVInfo(id, "", "", "", "i", "", "", "", sourceId, "", title, 1, "", 0, "");
    }
}

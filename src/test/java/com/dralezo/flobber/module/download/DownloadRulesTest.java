/*
 * Checks the parsing, storage and UI rules that the offline, download and source screens depend
 * on, where possible without the full screens. Both emitters run through Flowable.create and
 * blockingFirst, so each test reads the single list they emit synchronously. The later tests use
 * the real download helper and VideoDownloadService, with DownloadEnv.runService delivering its
 * intents. They wait with Env.until until the download index and the offline store reach the
 * expected state.
 */
package com.dralezo.flobber.module.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import com.dralezo.flobber.Env;
import com.dralezo.flobber.R;
import com.dralezo.flobber.common.DownloadSource;
import com.dralezo.flobber.common.TVInfo;
import com.dralezo.flobber.common.TVSource;
import com.dralezo.flobber.common.response.DownloadResponse;
import com.dralezo.flobber.db.OfflineSourceStore;
import com.dralezo.flobber.module.download.advanced.SourceListEmitter;
import com.dralezo.flobber.module.offline.OfflineActivity;
import com.dralezo.flobber.module.offline.OfflineRepository;
import com.dralezo.flobber.module.play.PlayEnv;
import com.dralezo.flobber.module.source.SourcePresenterImpl;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadService;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the offline, download and source screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

    @Before
    public void prepare() throws Exception {
        DownloadEnv.prepare();
    }

    @Test
    public void downUrlGivesNamedEntriesSkippingPanLinksAndEntriesWithoutName() {
        // Here each entry is address#name and entries are joined by $; the pieces are "…a.mp4#HD",
        // "", "pan…#Pan", "…b.ts#SD", "…/broken" and "…c.ts#X", and only the three with an
        // ordinary address and a name survive.
        List<TVSource> advanced = Flowable.create(new SourceListEmitter<Object>(
                "http://h/a.mp4#HD$$http://pan.baidu.com/s/1#Pan$http://h/b.ts#SD$http://h/broken$http://h/c.ts#X"),
                BackpressureStrategy.BUFFER).blockingFirst();
        assertEquals("[TVSource(name=HD, address=http://h/a.mp4), TVSource(name=SD, address=http://h/b.ts), "
                + "TVSource(name=X, address=http://h/c.ts)]", advanced.toString());

        // The source screen appends the play list's entries after the download links.
        ArrayList<TVSource> source = Flowable.create(new SourcePresenterImpl.SourceListEmitter(new DownloadResponse(1, 1,
                "http://pan.baidu.com/s/1#Pan$http://h/a.mp4#HD", "EP1$http://h/1.m3u8#EP2$http://h/2.m3u8")),
                BackpressureStrategy.BUFFER).blockingFirst();
        assertEquals("[TVSource(name=HD, address=http://h/a.mp4), TVSource(name=EP1, address=http://h/1.m3u8), "
                + "TVSource(name=EP2, address=http://h/2.m3u8)]", source.toString());
    }

    @Test
    public void offlineStoreKeepsOneRowPerAddress() {
        OfflineSourceStore store = OfflineSourceStore.Companion.getInstance();
        store.saveSource(info("Old title"), new TVSource("HD", "http://h/a.ts"));
        // The same address again replaces the row, so its title becomes the newer one; a different
        // address adds a second row.
        store.saveSource(info("Paper Kites"), new TVSource("HD", "http://h/a.ts"));
        store.saveSource(info("Paper Kites"), new TVSource("SD", "http://h/b.ts"));
        List<DownloadSource> all = store.loadAll();
        assertEquals(2, all.size());
        // The test does not rely on loadAll's order, so it picks the HD row by name.
        DownloadSource a = all.get(all.get(0).getName().equals("HD") ? 0 : 1);
        // A new row's state reads 0.
        assertEquals("Paper Kites|HD|http://h/a.ts|0", a.getTitle() + "|" + a.getName() + "|" + a.getAddress() + "|" + a.getState());

        store.deleteSource(a);
        assertFalse(store.exists("http://h/a.ts"));
        assertTrue(store.exists("http://h/b.ts"));
        // An empty address matches no row.
        assertFalse(store.exists(""));

        // The offline list loads on a worker thread, as its repository asks.
        LiveData<List<DownloadSource>> loaded = PlayEnv.io(() ->
                OfflineRepository.Companion.getOrCreate(DownloadEnv.app()).loadDownloads());
        // The value is read at once without an observer, so loadDownloads must have set it by the
        // time io returns.
        assertEquals(1, loaded.getValue().size());
    }

    @Test
    public void titleWithMissingFieldsCrossesToTheDownloadScreen() {
        // Every nullable string field is null, so the Parcel round trip must carry the nulls, not
        // turn them into empty strings or fail.
        TVInfo info = new TVInfo("102", null, null, null, null, null, null, null, null, null, null, 1, null, 0, null);
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds so reading begins at the first field written.
        parcel.setDataPosition(0);
        assertEquals(info, TVInfo.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    @Test
    public void trackSelectionDialogOpensAndClosesWithoutTitleOrListeners() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        // show only commits a transaction; running the pending transactions creates the dialog and
        // its view, so the button exists.
        dialog.show(host.getSupportFragmentManager(), null);
        host.getSupportFragmentManager().executePendingTransactions();
        dialog.getView().findViewById(R.id.exo_track_selection_dialog_ok_button).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        // After OK the dialog is dismissed and released, so getDialog is null.
        assertNull(dialog.getDialog());
    }

    @Test
    public void completedDownloadShowsOnReopenAndToggleRemovesIt() {
        String address = DownloadEnv.media("blue.ts");
        OfflineSourceStore.Companion.getInstance().saveSource(info("Glass River"), new TVSource("HD", address));
        VideoDownloadManager manager = DownloadEnv.app().getDownloadHelper().getVideoDownloadManager();
        Uri uri = Uri.parse(address);
        // The download id is the title followed by the source name; the first toggle of an
        // untracked uri queues an add.
        manager.toggleDownload("Glass RiverHD", uri, null, DownloadEnv.app().getDownloadHelper().buildRenderersFactory(true));
        assertEquals(DownloadService.ACTION_ADD_DOWNLOAD, DownloadEnv.runService().getAction());
        // Reads the index twice because the first read can be null before the entry exists.
        Env.until(() -> DownloadEnv.download(address) != null && DownloadEnv.download(address).state == Download.STATE_COMPLETED);
        assertTrue(manager.isDownloaded(uri));

        // The offline list takes each source's state from the download index and stores it.
        OfflineActivity offline = Robolectric.buildActivity(OfflineActivity.class).setup().get();
        RecyclerView list = offline.findViewById(R.id.cacheRecyclerView);
        Env.until(() -> list.getAdapter().getItemCount() == 1);
        // The row text comes from the state in the download index; the store, which held 0 at save
        // time, is updated afterwards, hence the wait below.
        assertEquals(offline.getString(R.string.hint_offline_item_completed),
                ((TextView) Env.row(list, 0).findViewById(R.id.state_tv)).getText().toString());
        Env.until(() -> OfflineSourceStore.Companion.getInstance().loadAll().get(0).getState() == Download.STATE_COMPLETED);

        // A second toggle of a tracked address removes its download.
        manager.toggleDownload("Glass RiverHD", uri, null, DownloadEnv.app().getDownloadHelper().buildRenderersFactory(true));
        Intent remove = DownloadEnv.runService();
        assertEquals(DownloadService.ACTION_REMOVE_DOWNLOAD, remove.getAction());
        assertEquals(address, remove.getStringExtra(DownloadService.KEY_CONTENT_ID));
        Env.until(() -> DownloadEnv.download(address) == null && !manager.isDownloaded(uri));
    }

    /**
     * Fixed id 103 and source id 503 with the given title and blank filler fields.
     */
    private static TVInfo info(String title) {
        return new TVInfo("103", "", "", "", "", "", "", "", "503", "", title, 0, "", 0, "");
    }
}

/*
 * Drives the download screen over a stored play list: it opens DownloadActivity with a title in
 * the "tag_info" extra, reads its private adapter by reflection, switches lines through the
 * toolbar menu and taps rows. A tap must both record the source in the offline store and send an
 * add-download intent, which DownloadEnv.runService then delivers to the service.
 */
package com.dralezo.flobber.module.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.CheckedTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.dralezo.flobber.Env;
import com.dralezo.flobber.R;
import com.dralezo.flobber.common.TVInfo;
import com.dralezo.flobber.db.OfflineSourceStore;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.util.Util;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The download screen lists a title's lines and sources, and a tap saves the source and starts its download. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Before
    public void prepare() throws Exception {
        DownloadEnv.prepare();
    }

    @Test
    public void picksALineAndStartsTheDownloadOfATappedSource() throws Exception {
        // The detail screen stores the title's play list (two lines of three episodes) before it opens this one.
        DownloadEnv.storePlayList(102, 502);
        TVInfo info = new TVInfo("102", "", "", "", "", "", "", "", "502", "", "Harbour Lights", 0, "", 1, "");
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class,
                new Intent(DownloadEnv.app(), DownloadActivity.class).putExtra("tag_info", info)).setup().get();

        RecyclerView list = activity.findViewById(R.id.offlineRecyclerView);
        // The adapter is private, so reflection reads it to check row data without going through
        // the views.
        Field field = DownloadActivity.class.getDeclaredField("offlineAdapter");
        field.setAccessible(true);
        DownloadActivity.DownloadAdapter adapter = (DownloadActivity.DownloadAdapter) field.get(activity);
        // Waits until the first line's three episodes are listed.
        Env.until(() -> adapter.getItemCount() == 3);
        assertEquals(DownloadEnv.media("red.ts"), adapter.getData(0).getAddress());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar_download)).getMenu();
        assertEquals("Line 2", menu.findItem(1).getTitle().toString());
        menu.performIdentifierAction(1, 0);
        assertEquals(DownloadEnv.media("red.m3u8"), adapter.getData(0).getAddress());
        menu.performIdentifierAction(0, 0);

        String address = DownloadEnv.media("green.ts");
        Env.row(list, 1).performClick();
        assertTrue(OfflineSourceStore.Companion.getInstance().exists(address));
        Intent started = DownloadEnv.runService();
        assertEquals(DownloadService.ACTION_ADD_DOWNLOAD, started.getAction());
        DownloadRequest request = started.getParcelableExtra(DownloadService.KEY_DOWNLOAD_REQUEST);
        assertEquals(address, request.uri.toString());
        // The request's data is the title followed by the tapped source's name, as UTF-8 bytes.
        assertEquals("Harbour LightsEP2", Util.fromUtf8Bytes(request.data));

        // The saved source stays marked across line changes, and a second tap starts nothing.
        menu.performIdentifierAction(1, 0);
        menu.performIdentifierAction(0, 0);
        assertTrue(((CheckedTextView) Env.row(list, 1).findViewById(R.id.tag)).isChecked());
        Env.row(list, 1).performClick();
        // Lets pending work finish, so any start request from the second tap would be queued
        // before the null check.
        Env.settle();
        assertNull(shadowOf(DownloadEnv.app()).getNextStartedService());
    }
}

/*
 * Runs the offline screen through one source's life. A source stored in OfflineSourceStore is
 * listed as stopped, and its play button starts a download that DownloadEnv.runService carries
 * out. The screen then shows it completed, and a row tap opens PlayerActivity with the download's
 * address. Delete removes the row at once, but removes the download and the stored source only
 * when the screen pauses.
 */
package com.dralezo.flobber.module.offline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dralezo.flobber.Env;
import com.dralezo.flobber.R;
import com.dralezo.flobber.common.DownloadSource;
import com.dralezo.flobber.common.TVInfo;
import com.dralezo.flobber.common.TVSource;
import com.dralezo.flobber.db.OfflineSourceStore;
import com.dralezo.flobber.module.download.DownloadEnv;
import com.dralezo.flobber.module.play.PlayerActivity;
import com.google.android.exoplayer2.offline.Download;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The offline screen shows a stored source's state, downloads it, plays it offline and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    @Before
    public void prepare() throws Exception {
        // Sets up the download environment before every test.
        DownloadEnv.prepare();
    }

    @Test
    public void downloadsPlaysAndDeletesAStoredSource() {
        String address = DownloadEnv.media("red.ts");
        OfflineSourceStore store = OfflineSourceStore.Companion.getInstance();
        // The row shows the stored title and the source name joined by a space.
        store.saveSource(new TVInfo("103", "", "", "", "", "", "", "", "503", "", "Paper Kites", 0, "", 0, ""),
                new TVSource("HD", address));
        ActivityController<OfflineActivity> controller = Robolectric.buildActivity(OfflineActivity.class).setup();
        OfflineActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.cacheRecyclerView);
        Env.until(() -> list.getAdapter().getItemCount() == 1);
        View row = Env.row(list, 0);
        assertEquals("Paper Kites HD", text(row, R.id.title_tv));
        // A source with no download yet shows the stopped hint.
        assertEquals(activity.getString(R.string.hint_offline_item_stopped), text(row, R.id.state_tv));

        // Play on a row with no download starts one; the screen's updater then shows it completed.
        row.findViewById(R.id.secondary_sub).performClick();
        // Runs the download service, so the download started by the tap goes ahead.
        DownloadEnv.runService();
        Env.until(() -> DownloadEnv.download(address) != null && DownloadEnv.download(address).state == Download.STATE_COMPLETED);
        // Advances the main looper by 2100 ms, so the screen's updater runs after the download
        // completes and refreshes the state text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(activity.getString(R.string.completed), text(Env.row(list, 0), R.id.state_tv));

        Env.row(list, 0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player receives a DownloadSource parcel carrying the stored address.
        assertEquals(address, ((DownloadSource) play.getParcelableExtra("download_source")).getAddress());

        // Delete hides the row at once; leaving the screen removes the download and the stored source, after which
        // undo brings back nothing.
        Env.row(list, 0).findViewById(R.id.primary_sub).performClick();
        // The row disappears before anything is removed from storage.
        assertEquals(0, list.getAdapter().getItemCount());
        controller.pause();
        // Pausing commits the delete, which removes both the stored source and the download.
        Env.until(() -> !store.exists(address) && DownloadEnv.download(address) == null);
        controller.resume();
        View decor = activity.getWindow().getDecorView();
        // Undo after the commit brings back nothing.
        decor.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * Reads the text of a TextView inside a row; the cast fails if the id names a view of another
     * type.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

/*
 * Two Robolectric tests against title 102 from the server that DownloadEnv prepares before each
 * test. The first picks links on the advanced download screen and checks the service intent sent
 * to the downloader app. The second lists download and play links on the source screen, then
 * copies and opens one. Both wait with Env.until for the adapter to fill, because the lists load
 * asynchronously.
 */
package com.dralezo.flobber.module.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.dralezo.flobber.Env;
import com.dralezo.flobber.R;
import com.dralezo.flobber.common.ConfigManager;
import com.dralezo.flobber.common.response.ConfigResponse;
import com.dralezo.flobber.module.download.DownloadEnv;
import com.dralezo.flobber.module.download.advanced.AdvancedActivity;
import com.google.gson.Gson;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The advanced download screen and the source screen list a title's links from the server. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSourceTest {

    @Before
    public void prepare() throws Exception {
        DownloadEnv.prepare();
    }

    @Test
    public void advancedHandsTheChosenLinksToTheDownloaderApp() throws Exception {
        // The start-up config names the downloader app (config.app).
        ConfigManager.getInstance().saveConfigFromServer(new Gson().fromJson(DownloadEnv.get("api/config"), ConfigResponse.class));
        AdvancedActivity activity = Robolectric.buildActivity(AdvancedActivity.class,
                new Intent(DownloadEnv.app(), AdvancedActivity.class).putExtra("id", 102)).setup().get();
        RecyclerView list = activity.findViewById(R.id.advancedRecyclerView);
        Env.until(() -> list.getAdapter().getItemCount() == 3);
        // The refresh spinner must have stopped once the three rows are in.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.advancedSwipeRefreshLayout)).isRefreshing());
        assertEquals("EP1", text(Env.row(list, 0), R.id.source_name));
        assertEquals("TS", text(Env.row(list, 0), R.id.source_extension));

        // Rows 0 and 2 are picked and row 1 is skipped, so the submitted list holds only those two
        // links, in row order.
        Env.row(list, 0).performClick();
        Env.row(list, 2).performClick();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_submit, 0);
        // Robolectric records started services instead of running them; this takes the one that
        // the submit sent.
        Intent service = shadowOf(DownloadEnv.app()).getNextStartedService();
        // This class name is the one the saved config names for the downloader app.
        assertEquals("org.example.fetcher.FetchService", service.getComponent().getClassName());
        assertEquals(Arrays.asList(DownloadEnv.media("red.ts"), DownloadEnv.media("blue.ts")),
                service.getStringArrayListExtra("download"));
        assertEquals(activity.getString(R.string.download_start), ShadowToast.getTextOfLatestToast());
        // A successful hand-off closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sourceListsDownloadAndPlayLinksToCopyAndOpen() {
        SourceActivity activity = Robolectric.buildActivity(SourceActivity.class,
                new Intent(DownloadEnv.app(), SourceActivity.class).putExtra("id", 102)).setup().get();
        RecyclerView list = activity.findViewById(R.id.sourceRecyclerView);
        // Three download links, then both lines of the play list.
        Env.until(() -> list.getAdapter().getItemCount() == 9);
        // Row 8 is the last of nine: the EP3 line of the play list.
        View last = Env.row(list, 8);
        assertEquals("EP3", text(last, R.id.item_source_title));
        assertEquals(DownloadEnv.media("blue.m3u8"), text(last, R.id.item_source_content));

        last.findViewById(R.id.item_source_copy).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // Copy puts the row's address on the clipboard as plain text.
        assertEquals(DownloadEnv.media("blue.m3u8"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        last.findViewById(R.id.item_source_open).performClick();
        // Open starts an ACTION_VIEW intent on the address, which Robolectric records without
        // resolving a target.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(DownloadEnv.media("blue.m3u8"), open.getDataString());

        // Where no app opens the address, nothing opens and the screen stays.
        shadowOf(DownloadEnv.app()).checkActivities(true);
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves the intent, so both clicks must absorb that failure.
        last.findViewById(R.id.item_source_open).performClick();
        last.findViewById(R.id.item_source_content).performClick();
        // The screen is still open after the failed attempts.
        assertFalse(activity.isFinishing());
    }

    private static String text(View row, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

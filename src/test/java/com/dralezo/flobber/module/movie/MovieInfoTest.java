package com.dralezo.flobber.module.movie;

import com.dralezo.flobber.Env;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.CheckedTextView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.dralezo.flobber.App;
import com.dralezo.flobber.R;
import com.dralezo.flobber.db.ContentDao;
import com.dralezo.flobber.db.FavoriteDao;
import com.dralezo.flobber.db.SourceDB;
import com.dralezo.flobber.db.TvContent;
import com.dralezo.flobber.helper.PlayerManager;
import com.dralezo.flobber.module.WebActivity;
import com.dralezo.flobber.module.billing.BillingActivity;
import com.dralezo.flobber.module.download.DownloadActivity;
import com.dralezo.flobber.module.download.DownloadEnv;
import com.dralezo.flobber.module.play.PlayEnv;
import com.dralezo.flobber.module.play.PlayTimeRecord;
import com.dralezo.flobber.module.play.PlayerActivity;
import com.eldevik.framework.utils.MD5Util;
import com.google.android.exoplayer2.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The detail screen shows a title, its related titles and its play list, plays inline, switches line, saves the
 * line, item and position on leaving and resumes there from its cached detail (until the title is updated); favourite,
 * link, share and downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieInfoTest {

    @Before
    public void prepare() throws Exception {
        // Sets up the environment the screens and the player need, before every test.
        PlayEnv.prepare();
    }

    /** Leaves no view-model factory holding this test's App to the tests after it. */
    @After
    public void release() throws Exception {
        // Runs after every test, so later tests get a factory built for their own App.
        PlayEnv.forgetViewModelFactory();
    }

    @Test
    public void showsPlaysSwitchesLineAndResumesWhereItLeftOff() {
        // The update time given here decides whether the cached detail may be used; reopening
        // passes the same value.
        ActivityController<MovieInfoActivity> first = open("2024-04-20 09:30:00");
        MovieInfoActivity activity = first.get();
        RecyclerView strip = activity.findViewById(R.id.recyclerView);
        // Each PlayEnv.play call waits until its condition holds; first the title from the server
        // must show.
        PlayEnv.play(() -> "Harbour Lights".equals(text(activity, R.id.tvInfoTitle)));
        // The strip must hold 3 items, with the player ready on item 0 playing red.ts.
        PlayEnv.play(() -> strip.getAdapter().getItemCount() == 3 && playing(0, "red.ts"));
        assertTrue(((RecyclerView) activity.findViewById(R.id.recRecyclerView)).getAdapter().getItemCount() > 0);
        assertEquals("Line 1", text(activity, R.id.tvExpand));

        // The line dialog lists the stored play list; line 2, item 3 plays the third stream.
        SourceDB db = SourceDB.Companion.getDatabase(activity);
        // The dialog reads the play list from the database, so the test waits until the source row
        // for 102 is stored.
        PlayEnv.play(() -> PlayEnv.io(() -> db.getSourceDao().findById(102)) != null);
        activity.findViewById(R.id.tvExpand).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The dialog is shown with an empty tag, so it is found by "".
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        RecyclerView lines = dialog.getView().findViewById(R.id.offlineRecyclerView);
        PlayEnv.play(() -> lines.getAdapter().getItemCount() == 3);
        dialog.getView().findViewById(R.id.tvRoute).performClick();
        // Menu item id 1 picks the second line, route index 1, which is checked later as the saved
        // route.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(1, 0);
        // Row 2, the third item, plays blue.m3u8 on the new line.
        Env.row(lines, 2).performClick();
        PlayEnv.play(() -> playing(2, "blue.m3u8"));
        assertEquals("Line 2", text(activity, R.id.tvExpand));
        player().seekTo(1500);
        // Seeks to 1500 ms and waits until the player is ready at or past it, so there is a
        // position worth saving.
        PlayEnv.play(() -> player().getPlaybackState() == Player.STATE_READY && player().getCurrentPosition() >= 1500);
        // Back saves line, item and position in the background; what is saved must not depend on when that runs.
        PlayEnv.withDefaultBusy(activity::onBackPressed);
        // Play records are keyed by the MD5 of the stream address.
        String key = MD5Util.MD5(PlayEnv.media("blue.m3u8"));
        PlayEnv.play(() -> PlayEnv.io(() -> db.getRecordDao().findByUrl(key)) != null);
        long saved = PlayEnv.io(() -> db.getRecordDao().findByUrl(key)).getTime();
        // Whenever the background save runs, the saved time is at least the 1500 ms reached above.
        assertTrue("saved " + saved, saved >= 1500);
        assertEquals(1, PlayTimeRecord.Companion.getOrCreate().getRoute());
        assertEquals(2, PlayTimeRecord.Companion.getOrCreate().getPosition());
        // The first screen is fully destroyed before the reopen.
        first.pause().stop().destroy();

        // Reopened with the same update time, the cached detail is shown and play resumes on line 2, item 3.
        ContentDao contents = db.getContentDao();
        TvContent cached = PlayEnv.io(() -> contents.findById(102));
        PlayEnv.io(() -> {
            // Rewrites the cached content with a changed title, so "Harbour (cached)" shows only
            // if the cache is used.
            contents.insert(new TvContent(102, cached.getContent().replace("Harbour Lights", "Harbour (cached)")));
            return null;
        });
        // A one-element array lets the anonymous listener write the last seek target.
        long[] seekedTo = {0};
        Player.EventListener seeks = new Player.EventListener() {
            @Override
            public void onPositionDiscontinuity(Player.PositionInfo from, Player.PositionInfo to, int reason) {
                // Keeps the target of the latest seek discontinuity; discontinuities for other
                // reasons leave the value unchanged.
                seekedTo[0] = reason == Player.DISCONTINUITY_REASON_SEEK ? to.positionMs : seekedTo[0];
            }
        };
        // Added to the shared player before the screen opens, so the resume seek is caught.
        player().addListener(seeks);
        MovieInfoActivity again = open("2024-04-20 09:30:00").get();
        RecyclerView strip2 = again.findViewById(R.id.recyclerView);
        PlayEnv.play(() -> "Harbour (cached)".equals(text(again, R.id.tvInfoTitle)));
        // Resuming means item 2 is ready and a seek has gone to 1500 ms or later.
        PlayEnv.play(() -> playing(2, "blue.m3u8") && seekedTo[0] >= 1500);
        player().removeListener(seeks);
        assertEquals("Line 2", text(again, R.id.tvExpand));
        // The third strip item is marked checked as the current item.
        assertTrue(((CheckedTextView) Env.row(strip2, 2).findViewById(R.id.tvItemTitle)).isChecked());

        // Favourite toggles; link, share, download, the source screen (unpaid: upgrade) and the full-screen player.
        FavoriteDao favorites = new FavoriteDao();
        // The first tap adds 102 to the favourites, and the second tap removes it.
        again.findViewById(R.id.ckFavorite).performClick();
        assertTrue(favorites.contains(102));
        again.findViewById(R.id.ckFavorite).performClick();
        assertFalse(favorites.contains(102));
        again.findViewById(R.id.tvInfoLink).performClick();
        assertEquals(WebActivity.class.getName(), next(again).getComponent().getClassName());
        Menu menu = ((Toolbar) again.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_share, 0);
        // Sharing goes through a chooser whose EXTRA_INTENT holds the share intent, and its text
        // starts with the shown title.
        Intent share = next(again).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Harbour (cached) "));
        menu.performIdentifierAction(R.id.action_down, 0);
        assertEquals(DownloadActivity.class.getName(), next(again).getComponent().getClassName());
        // The subscribe view opens BillingActivity.
        again.findViewById(R.id.tvSubscribe).performClick();
        assertEquals(BillingActivity.class.getName(), next(again).getComponent().getClassName());
        again.findViewById(R.id.btnInfoPlay).performClick();
        assertEquals(PlayerActivity.class.getName(), next(again).getComponent().getClassName());

        // A title updated since it was cached is loaded from the server again.
        MovieInfoActivity updated = open("2024-05-01 08:00:00").get();
        PlayEnv.play(() -> "Harbour Lights".equals(text(updated, R.id.tvInfoTitle)));
    }

    @Test
    public void lineDialogFallsBackToTheFirstLineForAStaleLine() throws Exception {
        // Stores the play list for 102, which gives the dialog's list 3 items.
        DownloadEnv.storePlayList(102, 502);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RouteSelectDialogFragment dialog = RouteSelectDialogFragment.Companion.newInstance(102, 5, 0);
        String[] picked = {null};
        // The listener joins name, route and position into one string, so a single check covers
        // all three.
        dialog.setRouteListener((name, route, position) -> picked[0] = name + "|" + route + "|" + position);
        dialog.show(host.getSupportFragmentManager(), "");
        host.getSupportFragmentManager().executePendingTransactions();
        RecyclerView lines = dialog.getView().findViewById(R.id.offlineRecyclerView);
        PlayEnv.play(() -> lines.getAdapter().getItemCount() == 3);
        Env.row(lines, 1).performClick();
        assertEquals("Line 1|0|1", picked[0]);
    }

    /**
     * Opens title 102 with sid 502, a poster and the given update time, and runs the activity
     * through setup.
     */
    private static ActivityController<MovieInfoActivity> open(String updateTime) {
        Intent intent = new Intent(PlayEnv.app(), MovieInfoActivity.class).putExtra("id", "102").putExtra("sid", "502")
                .putExtra("image", PlayEnv.media("poster-green.png")).putExtra("update_time", updateTime);
        return Robolectric.buildActivity(MovieInfoActivity.class, intent).setup();
    }

    private static Player player() {
        // The player belongs to App's PlayerManager, so it outlives each activity, and a listener
        // added before a screen opens sees that screen's events.
        return App.Companion.getPlayerManager().getPlayer();
    }

    /** Whether the shared player is ready on this item of the strip, whose address ends so. */
    private static boolean playing(int index, String file) {
        // Requires state READY, the manager's current index to match, and the media URI to end
        // with "/" plus the file name, so only the whole file name matches.
        PlayerManager manager = App.Companion.getPlayerManager();
        return player().getPlaybackState() == Player.STATE_READY && manager.getCurrentIndex() == index
                && String.valueOf(player().getCurrentMediaItem().playbackProperties.uri).endsWith("/" + file);
    }

    private static String text(MovieInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent next(MovieInfoActivity activity) {
        // Each call takes the next started intent from the shadow, so the calls must follow the
        // clicks in order.
        return shadowOf(activity).getNextStartedActivity();
    }
}

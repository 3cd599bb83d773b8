/*
 * Runs one long scenario in which every step reads the state the previous step left on a single
 * player. That player is the App's player manager's instance, shared by every PlayerActivity built
 * here. Each step waits with PlayEnv.play until the player reaches the expected state. The order
 * of the steps therefore matters: online play, the noisy broadcast, offline play and the return to
 * it.
 */
package com.dralezo.flobber.module.play;

import com.dralezo.flobber.Env;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.SeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.dralezo.flobber.App;
import com.dralezo.flobber.R;
import com.dralezo.flobber.common.DownloadSource;
import com.dralezo.flobber.common.TVSource;
import com.dralezo.flobber.db.SourceDB;
import com.dralezo.flobber.db.TvRecord;
import com.eldevik.framework.utils.MD5Util;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.ui.PlayerView;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The full-screen player plays the detail screen's source list with speed, brightness and volume controls,
 * pauses and saves the position when headphones are unplugged, and plays an offline file from where it was left.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Before
    public void prepare() throws Exception {
        PlayEnv.prepare();
    }

    @Test
    public void playsWithControlsPausesWhenNoisyAndResumesAnOfflineFile() {
        Player player = App.Companion.getPlayerManager().getPlayer();
        // The sources are set and playback starts on the manager before the screen opens; the
        // screen attaches to what is already playing.
        App.Companion.getPlayerManager().setSources(Arrays.asList(new TVSource("EP1", PlayEnv.media("red.m3u8")),
                new TVSource("EP2", PlayEnv.media("green.m3u8")))).playFrom(0);
        Intent online = new Intent(PlayEnv.app(), PlayerActivity.class)
                .putExtra("play_source", new PlaySource("Harbour Lights", null)).putExtra("type", "play_source");
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, online).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.player_toolbar);
        // Waits for real playback, not just a loaded stream: the player must be ready with its
        // position past zero.
        PlayEnv.play(() -> player.getPlaybackState() == Player.STATE_READY && player.getCurrentPosition() > 0);
        assertSame(player, ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer());
        // The title joins the PlaySource's name and the current episode's name with a space.
        assertEquals("Harbour Lights EP1", toolbar.getTitle().toString());

        toolbar.getMenu().performIdentifierAction(R.id.player_menu_more, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_controls).getVisibility());
        RecyclerView speeds = activity.findViewById(R.id.speed_recycler);
        // Row 4 of the speed list is the 1.5x entry, as the next assertion shows. After the click
        // it is checked and row 2 is not.
        Env.row(speeds, 4).performClick();
        assertEquals(1.5f, player.getPlaybackParameters().speed, 0f);
        assertTrue(((CheckedTextView) Env.row(speeds, 4).findViewById(R.id.name)).isChecked());
        assertFalse(((CheckedTextView) Env.row(speeds, 2).findViewById(R.id.name)).isChecked());
        ((SeekBar) activity.findViewById(R.id.player_brightness_progress)).setProgress(51);
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        ((SeekBar) activity.findViewById(R.id.player_volume_progress)).setProgress(40);
        // Volume progress maps to player volume on a 0 to 1 scale: 40 gives 0.4.
        assertEquals(0.4f, player.getVolume(), 0.001f);

        // Unplugged headphones pause the player, which saves the position under the source's address.
        PlayEnv.app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // Play records are keyed by the MD5 of the stream address, not by the address itself.
        String key = MD5Util.MD5(PlayEnv.media("red.m3u8"));
        SourceDB db = SourceDB.Companion.getDatabase(activity);
        PlayEnv.play(() -> {
            // The lookup goes through PlayEnv.io because Room rejects queries on the main thread,
            // which is where this condition runs.
            TvRecord record = PlayEnv.io(() -> db.getRecordDao().findByUrl(key));
            // Passes only once the pause has happened and a record with a nonzero time has been
            // written.
            return !player.getPlayWhenReady() && record != null && record.getTime() > 0;
        });

        // An offline file plays on its own; left at 1.2 s, it resumes there when opened again.
        DownloadSource file = new DownloadSource(1, "Paper Kites", "", "HD", PlayEnv.media("red.ts"), Download.STATE_COMPLETED, 0);
        Intent offlineIntent = new Intent(PlayEnv.app(), PlayerActivity.class).putExtra("download_source", file)
                .putExtra("type", "download_source");
        ActivityController<PlayerActivity> offline = Robolectric.buildActivity(PlayerActivity.class, offlineIntent).setup();
        // There is no setSources call here: the screen builds the play list from the
        // DownloadSource itself.
        PlayEnv.play(() -> player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady());
        // One item means the two-episode online list was replaced, not added to.
        assertEquals(1, player.getMediaItemCount());
        // The back control stays hidden while an offline file plays and returns for the online
        // intent below.
        assertEquals(View.GONE, offline.get().findViewById(R.id.player_back).getVisibility());
        player.seekTo(1200);
        // Waits until the seek settles, so 1200 ms is the position in place when the screen
        // leaves.
        PlayEnv.play(() -> player.getPlaybackState() == Player.STATE_READY && player.getCurrentPosition() >= 1200);
        // Reused for a new intent, the screen plays the online stream, with its title.
        offline.pause().newIntent(online).resume();
        assertEquals(View.VISIBLE, offline.get().findViewById(R.id.player_back).getVisibility());
        assertTrue(((Toolbar) offline.get().findViewById(R.id.player_toolbar)).getTitle().toString().startsWith("Harbour Lights"));
        offline.pause().stop().destroy();
        // Online play paused in between keeps the offline file's position.
        App.Companion.getPlayerManager().setSources(Arrays.asList(new TVSource("EP1", PlayEnv.media("red.m3u8")))).playFrom(0);
        ActivityController<PlayerActivity> between = Robolectric.buildActivity(PlayerActivity.class, online).setup();
        // A position under 1200 shows the online stream started from its own beginning, not from
        // the offline file's spot.
        PlayEnv.play(() -> player.getPlaybackState() == Player.STATE_READY && player.getCurrentPosition() < 1200);
        between.pause().stop().destroy();
        // Reopening the offline file must restore 1200 ms at once: the position is checked
        // straight after setup, before any waiting.
        Robolectric.buildActivity(PlayerActivity.class, offlineIntent).setup();
        assertTrue(player.getCurrentPosition() >= 1200);
        PlayEnv.play(() -> player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady());
    }
}

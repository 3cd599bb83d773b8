/*
 * Full-screen player that attaches the shared player held by App's PlayerManager to a PlayerView.
 * For online play it shows whatever the manager already has loaded; for offline play it loads a
 * single file described by a DownloadSource. readIntent parses the extras in onCreate and again in
 * onNewIntent. onResume attaches the player, the state listener and the NoisyBroadcastReceiver,
 * and onPause detaches all three; for offline play onPause also saves the file address and
 * position, which the next onResume uses to seek back. Brightness, volume, speed and resize
 * controls write straight to the PlayerManager or PlayerView, and the toolbar title is rebuilt on
 * every player state change.
 */
package com.dralezo.flobber.module.play;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralezo.flobber.App;
import com.dralezo.flobber.R;
import com.dralezo.flobber.common.DownloadSource;
import com.dralezo.flobber.common.MediaTag;
import com.dralezo.flobber.common.TVSource;
import com.dralezo.flobber.helper.AdConfig;
import com.dralezo.flobber.helper.AnalyticsTracker;
import com.dralezo.flobber.helper.AppHelper;
import com.dralezo.flobber.helper.PlayerManager;
import com.dralezo.flobber.helper.ToolbarUtil;
import com.eldevik.framework.utils.SharedPreferencesUtil;
import com.eldevik.load.RecyclerManager;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.Timeline;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;

public class PlayerActivity extends AppCompatActivity implements View.OnClickListener,
        PlaybackPreparer, PlayerControlView.VisibilityListener {

    private View controlsView;
    private View fullscreenButton;
    private View closeButton;
    private View backButton;
    private AppCompatSeekBar brightnessSeekBar;
    private AppCompatSeekBar volumeSeekBar;
    private RecyclerView recyclerView;
    private AppCompatCheckedTextView resizeCheckBox;
    private Toolbar toolbar;
    private PlayerView playerView;
    /**
     * Non-null only after readIntent has seen type download_source. Nearly every
     * offline-versus-online branch in this class tests this field.
     */
    private DownloadSource downloadSource;
    /**
     * One instance per activity, so the register in onResume and the unregister in onPause act on
     * the same object.
     */
    private NoisyBroadcastReceiver noisyReceiver = new NoisyBroadcastReceiver();
    private ContentLoadingProgressBar loadingProgressBar;
    /**
     * Set only by the online branch of readIntent. updateTitle reads it only while downloadSource
     * is null.
     */
    private PlaySource playSource;
    /**
     * Shared by every instance of the class; the static block sets its policy once, when the class
     * loads.
     */
    private static final CookieManager cookieManager = new CookieManager();
    private String title;
    private String subtitle;

    static {
        // Accept cookies only from the server that sent them, per the standard java.net policy.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Online entry point. Type play_source sends readIntent to its online branch, and the
     * PlaySource travels as a parcelable extra.
     */
    public static void startForResult(Activity ctx, PlaySource data, int requestCode) {
        Intent intent = new Intent(ctx, PlayerActivity.class)
                .putExtra("play_source", data)
                .putExtra("type", "play_source");
        ctx.startActivityForResult(intent, requestCode);
    }

    /**
     * Offline entry point, using plain startActivity so no request code is involved. Type
     * download_source selects the offline branch of readIntent.
     */
    public static void startOffline(Context ctx, DownloadSource data) {
        Intent intent = new Intent(ctx, PlayerActivity.class)
                .putExtra("download_source", data)
                .putExtra("type", "download_source");
        ctx.startActivity(intent);
    }

    /**
     * Store named offline_play that holds one saved address and one saved position. It is created
     * in onCreate, before onPause or onResume can use it.
     */
    private SharedPreferencesUtil preferences;


    /**
     * Any type other than "download_source", including a missing one, reads play_source. Online
     * play clears the download source, so a reused screen does not play an earlier offline file.
     */
    private void readIntent() {
        if ("download_source".equals(getIntent().getStringExtra("type"))) {
            // playSource keeps any earlier value here, but neither updateTitle nor onResume reads
            // it while downloadSource is set.
            downloadSource = getIntent().getParcelableExtra("download_source");
        }else{
            downloadSource = null;
            playSource = getIntent().getParcelableExtra("play_source");
        }
    }

    /**
     * The text is title + " " + subtitle. The subtitle starts as the download name, or empty for
     * online play, and is replaced by the current media tag's name when the manager has one. If
     * both sources are null, the catch prints the exception and the toolbar keeps its previous
     * text.
     */
    private void updateTitle(){
        try {
            String name = "";
            if (downloadSource != null) {
                title = downloadSource.getTitle();
                name = downloadSource.getName();
            }else{
                title = playSource.getTitle();
            }
            subtitle = name;
            MediaTag mediaTag = PlayerManager.getInstance().getCurrentMediaTag();
            if (mediaTag != null) {
                subtitle = mediaTag.getName();
            }
            // Example: offline title Show, name Ep 3 and no media tag give "Show Ep 3"; online
            // play with no tag gives "Show " with a trailing space.
            toolbar.setTitle(title + " " + subtitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Must come before readIntent, which reads getIntent(); without it the old extras would be
        // parsed again. Only the source fields change here, and the title is rebuilt on the next
        // player state change.
        setIntent(intent);
        readIntent();
    }

    @Override
    public void onVisibilityChange(int visibility) {
        Log.e("full","onVisibilityChange");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The full-screen request runs before super.onCreate and setContentView. Any Exception or
        // Error it raises is printed and ignored, so the screen still opens.
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                // Disable the statusBar in Android 11
                WindowInsetsController wic = getWindow().getInsetsController();
                // The controller may be null at this point; in that case the status bar is simply
                // not hidden.
                if (wic != null){
                    wic.hide(WindowInsets.Type.statusBars());
                }
            } else {
                // Before Android 11, the legacy fullscreen window flag is used instead.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error error){
            error.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        preferences = new SharedPreferencesUtil(this,"offline_play");
        AdConfig.setAdOpen(true);
        setContentView(R.layout.activity_player);
        toolbar = findViewById(R.id.player_toolbar);
        ToolbarUtil.setupNavigation(this, toolbar, true);
        loadingProgressBar = findViewById(R.id.loading_view);
        playerView = findViewById(R.id.player_view);
        backButton = findViewById(R.id.player_back);
        // Runs after the toolbar lookup and before updateTitle, which needs both the toolbar and
        // the source fields.
        readIntent();
        try{
            if (downloadSource != null) {
                // Tracking runs only for offline play, and any exception it throws is printed and
                // ignored.
                AnalyticsTracker.Companion.trackScreenOnly("full_offline");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        updateTitle();
        if (downloadSource != null) {
            // Offline play stops whatever the shared manager was playing; onResume then hands the
            // manager the single offline source.
            App.Companion.getPlayerManager().stop();
        }
        AppHelper.INSTANCE.hideSystemUi(this);
        resizeCheckBox = findViewById(R.id.resizeCheckBox);
        fullscreenButton = findViewById(R.id.player_fullscreen);
        closeButton = findViewById(R.id.player_close);
        controlsView = findViewById(R.id.player_controls);
        brightnessSeekBar = findViewById(R.id.player_brightness_progress);
        // Tints the track and thumb of both seek bars white. SRC_IN keeps each drawable's shape
        // and replaces its colour.
        brightnessSeekBar.getProgressDrawable()
                .setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
        brightnessSeekBar.getThumb().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
        volumeSeekBar = findViewById(R.id.player_volume_progress);
        volumeSeekBar.getProgressDrawable()
                .setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
        volumeSeekBar.getThumb().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);

        // The progress is set before the listener is attached, so this initial value is not
        // written back. The brightness comes from PlayerManager, truncated to int.
        brightnessSeekBar.setProgress((int) PlayerManager.getScreenBrightness(this));
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores fromUser, so any programmatic setProgress made after this point also
                // changes the screen brightness.
                PlayerManager.setScreenBrightness(PlayerActivity.this,progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Also set before its listener is attached, for the same reason as brightness.
        volumeSeekBar.setProgress(App.Companion.getPlayerManager().getVolumePercent());
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is read as a percent, e.g. 50 becomes 0.5f. This matches
                // getVolumePercent, which sets the initial position.
                float volume = progress / 100f;
                Log.e("tag","progress " + progress + " " + fromUser+" " +
                        App.Companion.getPlayerManager().getVolumePercent() + " v=" + volume);
                App.Companion.getPlayerManager().setVolume(volume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        recyclerView = findViewById(R.id.speed_recycler);
        recyclerView.setNestedScrollingEnabled(false);
        RecyclerManager recyclerManager = new RecyclerManager(recyclerView);
        // Speed choices are laid out in a four-column grid.
        recyclerManager.setLayoutManager(new GridLayoutManager(this, 4));
        SpeedMenu.SpeedAdapter speedAdapter = new SpeedMenu.SpeedAdapter();
        String[] names = SpeedMenu.Companion.getSpeedNames(this);
        ArrayList<SpeedMenu.SpeedBean> speedBeans = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            SpeedMenu.SpeedBean bean = new SpeedMenu.SpeedBean(names[i], false);
            // The bean named exactly "1.0" starts checked. If no name matches, none is checked,
            // and nothing in onCreate changes the player's speed.
            if ("1.0".equals(names[i])) {
                bean.setChecked(true);
            }
            speedBeans.add(bean);
        }
        speedAdapter.setDataList(speedBeans);
        recyclerManager.setAdapter(speedAdapter);
        // Single-choice selection: every bean is unchecked except the tapped one, the grid is
        // redrawn, and the tapped name is parsed as the speed factor, e.g. "1.5" becomes 1.5f. The
        // names must be plain decimals, because Float.parseFloat throws on anything else.
        recyclerManager.setOnItemClickListener((view, position, v)->  {
            for (int i = 0; i < speedBeans.size(); i++) {
                speedBeans.get(i).setChecked(i == position);
            }
            recyclerManager.notifyDataSetChanged();
            App.Companion.getPlayerManager().setPlaybackSpeed(Float.parseFloat(speedAdapter.getData(position).getName()));
        });

        resizeCheckBox.setOnClickListener((view) -> {
            // A CheckedTextView does not toggle itself on click, so the handler flips it before
            // choosing FILL when checked and FIT otherwise.
            resizeCheckBox.setChecked(!resizeCheckBox.isChecked());
            playerView.setResizeMode(resizeCheckBox.isChecked() ?
                    AspectRatioFrameLayout.RESIZE_MODE_FILL : AspectRatioFrameLayout.RESIZE_MODE_FIT);
        });
        toolbar.setOnMenuItemClickListener((item) -> {
            // The more-menu item shows or hides the controls panel. Other items return false so
            // default menu handling continues.
            if (item.getItemId() == R.id.player_menu_more) {
                controlsView.setVisibility(controlsView.getVisibility() == View.VISIBLE ?
                        View.GONE : View.VISIBLE);
                return true;
            }
            return false;
        });
        backButton.setOnClickListener(this);
        playerView.setOnClickListener(this);
        // Registering a listener makes the panel clickable, so taps on it are consumed there.
        // onClick has no branch for its id, so they do nothing.
        controlsView.setOnClickListener(this);
        // Starts in FIT, the mode that matches an unchecked resize box.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
    }

    @Override
    public void preparePlayback() {
        Log.e("full","preparePlayback");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.player_view) {
            // Tapping the video hides the controls panel; the panel is shown again only through
            // the toolbar's more item.
            controlsView.setVisibility(View.GONE);
        } else if (id == R.id.player_back) {
            // finish only schedules teardown, so the view is still usable on the next line.
            // Detaching it here stops it rendering the shared player straight away.
            finish();
            playerView.setPlayer(null);
        }
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onDestroy() {
        // Force portrait orientation on Android 8.1 when leaving the player
        try{
            // Only API 27 exactly; every other version leaves the orientation alone.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The address and position are stored only for offline play, so they may belong to an
        // earlier file. onResume compares the address before using the stored position.
        if(downloadSource != null){
            preferences.putString("sp_address",downloadSource.getAddress());
            // Saved with the address under sp_position and read back in onResume.
            preferences.putLong("sp_position",App.Companion.getPlayerManager().getPlayer().getCurrentPosition());
        }
        // Pass the same playerListener instance here and to addListener in onResume so the two calls stay
        // paired.
        App.Companion.getPlayerManager().getPlayer().removeListener(playerListener);
        // Pauses instead of stopping, so the shared player keeps its media and position, and
        // onResume can resume by setting play-when-ready again.
        App.Companion.getPlayerManager().getPlayer().setPlayWhenReady(false);
        // Detaches this activity's view from the shared player while the activity is not in front.
        playerView.setPlayer(null);
        // Paired with the register call in onResume.
        NoisyBroadcastReceiver.Companion.unregister(this, noisyReceiver);
        // Hidden so no stale buffering spinner is left; onPlayerStateChanged shows it again when
        // buffering starts.
        loadingProgressBar.setVisibility(View.GONE);
    }

    /**
     * Only onPlayerStateChanged does work here: it refreshes the title on each change, because the current media tag
     * may have moved, and toggles the spinner.
     */
    private Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onSeekProcessed() {
            Player.EventListener.super.onSeekProcessed();
        }

        @Override
        public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, TrackSelectionArray trackSelections) { }

        @Override
        @Deprecated
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
            Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateTitle();
            try{
                // Only STATE_BUFFERING shows the spinner. Idle, ready and ended all hide it, and
                // any exception from the view is dropped.
                loadingProgressBar.setVisibility(playbackState == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
            }catch (Exception e){

            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            Player.EventListener.super.onIsPlayingChanged(isPlaying);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Player.EventListener.super.onRepeatModeChanged(repeatMode);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Player.EventListener.super.onPlayerError(error);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            Player.EventListener.super.onTimelineChanged(timeline, reason);
        }

        @Override
        public void onLoadingChanged(boolean loading) {
            Player.EventListener.super.onLoadingChanged(loading);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            Player.EventListener.super.onPositionDiscontinuity(reason);
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters parameters) {
            Player.EventListener.super.onPlaybackParametersChanged(parameters);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Must be the same playerListener object that onPause removes.
        App.Companion.getPlayerManager().getPlayer().addListener(playerListener);
        App.Companion.getPlayerManager().getPlayer().setPlayWhenReady(true);
        // Paired with the unregister call in onPause.
        NoisyBroadcastReceiver.Companion.register(this, noisyReceiver);
        if(downloadSource != null){
            List<TVSource> sourceList = new ArrayList<>();
            // Offline play replaces the manager's sources with one TVSource, built from the
            // download's name and address and flagged offline, and starts it with playFrom(0). The
            // player that playFrom returns is attached to the view.
            TVSource offlineSource = new TVSource(downloadSource.getName(),downloadSource.getAddress());
            offlineSource.setOffline(true);
            sourceList.add(offlineSource);
            playerView.setPlayer(App.Companion.getPlayerManager().setSources(sourceList).playFrom(0));
            // A seek happens only when the saved address equals this download's address; an empty
            // address means nothing was saved. Example: paused at 90000 ms on file A, then resumed
            // on A, seeks to 90000. Opening file B makes no seek, and B's own position overwrites
            // the saved one at the next onPause.
            String address = preferences.getString("sp_address");
            if(!TextUtils.isEmpty(address)){
                if(address.equals(downloadSource.getAddress())){
                    long position = preferences.getLong("sp_position");
                    App.Companion.getPlayerManager().getPlayer().seekTo(position);
                }
            }
            // The back button is hidden for offline play and shown for online play.
            backButton.setVisibility(View.GONE);
        }else{
            backButton.setVisibility(View.VISIBLE);
            // Online play attaches the player unchanged, without touching its sources, so whatever
            // the manager was playing continues.
            playerView.setPlayer(App.Companion.getPlayerManager().getPlayer());

        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        Log.e("full","onPointerCaptureChanged");

    }
}

/*
 * Owns one shared ExoPlayer and plays a list of TV sources through it, using a sliding window of
 * about ten sources. setSources turns the list into MediaSources, either HLS or progressive.
 * Offline entries use download storage, and the others use a 16 MiB LRU disk cache over OkHttp.
 * playFrom loads up to ten of them, starting at a chosen index, into a ConcatenatingMediaSource.
 * After a seek, shiftWindow adds the neighbouring source at whichever window edge the player is
 * on, then drops one entry from the other edge and moves currentOffset, which keeps currentOffset
 * plus the window index as the position in the full array. setSources must run before playFrom or
 * getCurrentIndex, because both read mediaSources. Static helpers also set and read an activity's
 * window brightness.
 */
package com.dralezo.flobber.helper;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.dralezo.flobber.App;
import com.dralezo.flobber.common.ConfigManager;
import com.dralezo.flobber.common.MediaTag;
import com.dralezo.flobber.common.TVSource;
import com.dralezo.flobber.module.play.PlayTimeRecord;
import com.eldevik.framework.BaseApplication;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class PlayerManager {

    private static PlayerManager instance;
    private SimpleExoPlayer player;
    /**
     * The full list built by setSources. The player holds only a window of it at any time.
     */
    private MediaSource[] mediaSources;
    private com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory;

    /**
     * The window currently prepared in the player. It stays null until playFrom runs with at least
     * one source.
     */
    private com.google.android.exoplayer2.source.ConcatenatingMediaSource concatenatedSource;
    /**
     * Receives the completion callbacks of the window edits made in shiftWindow.
     */
    private Handler handler;
    /**
     * Index in mediaSources of the window's first entry.
     */
    private int currentOffset;
    private Cache cache;

    private PlayerManager() {
        // Handler() binds to the calling thread's looper. The first getInstance call must
        // therefore come from a thread that has a looper, such as the main thread, or this throws;
        // the shift callbacks later run on that thread.
        handler = new Handler();
        initPlayer();
    }

    private com.google.android.exoplayer2.ExoPlayer createPlayer() {
        return new SimpleExoPlayer.Builder(BaseApplication.getInstance()).build();
    }

    /**
     * Built once and then reused. The first call fixes the OkHttp client, its proxy choice from
     * ConfigManager and the user agent for every later source. Failed connections are retried, and
     * connecting times out after 30 seconds. A proxy mode other than 1 or 2 keeps OkHttp's default
     * proxy selection.
     */
    private com.google.android.exoplayer2.upstream.DataSource.Factory createDataSourceFactory(Context context) {
        if (dataSourceFactory == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            builder.retryOnConnectionFailure(true);
            builder.connectTimeout(30, TimeUnit.SECONDS);

            int proxyMode = ConfigManager.getConfig().getProxy();

            // 1 - no proxy
            if (proxyMode == 1) {
                // Every URI is answered with a direct connection.
                builder.proxySelector(new ProxySelector() {
                    @Override
                    public List<Proxy> select(URI uri) {
                        return Collections.singletonList(Proxy.NO_PROXY);
                    }

                    @Override
                    public void connectFailed(URI uri, SocketAddress socketAddress, IOException e) {

                    }
                });
            } else if (proxyMode == 2) {
                // 2 - proxy from the app
                builder.proxySelector(App.Companion.getProxy());
            }


            OkHttpClient client = builder.build();
            dataSourceFactory = new com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory(client, Util.getUserAgent(context, "ChromiumEdge"));
        }
        return dataSourceFactory;
    }

    /**
     * Opens the "media" folder under the app cache directory once. The evictor removes least
     * recently used data above 16 * 1024 * 1024 = 16,777,216 bytes. SimpleCache allows only one
     * instance per folder, so the cache is kept in a field instead of being rebuilt.
     */
    private Cache getCache(Context context) {
        if (cache  == null) {
            File cacheDirectory = new File(context.getCacheDir(), "media");
            cache = new com.google.android.exoplayer2.upstream.cache.SimpleCache(cacheDirectory,
                    new com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor(16 * 1024 * 1024),
                    new com.google.android.exoplayer2.database.ExoDatabaseProvider(context));
        }
        return cache;
    }

    /**
     * Builds the player on first use, so the thread of the first caller owns the handler.
     */
    public static PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    /**
     * Called from the constructor. The null check makes any repeat call do nothing.
     */
    private void initPlayer() {
        if (player == null) {
            player = (SimpleExoPlayer) createPlayer();
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
            player.addListener(new Player.EventListener() {
                @Override
                public void onLoadingChanged(boolean isLoading) {
                    Player.EventListener.super.onLoadingChanged(isLoading);
                }

                // When play-when-ready turns off with a position above 0 and STATE_READY, the position
                // is saved under the item's address. Only HLS sources carry a MediaTag, so
                // progressive sources are never recorded.
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    if (!playWhenReady) {
                        long position = App.Companion.getPlayerManager().getPlayer().getCurrentPosition();
                        int state = App.Companion.getPlayerManager().getPlayer().getPlaybackState();

                        if (position > 0 && state == Player.STATE_READY) {
                            // getCurrentIndex maps the window index back to the full array. For
                            // example, offset 4 with window index 2 gives source 6.
                            Object tag = mediaSources[PlayerManager.this.getCurrentIndex()].getTag();
                            if (tag != null) {
                                String url = ((MediaTag) tag).getAddress();
                                Logger.INSTANCE.logDebug("tag_update_", "savePlayTime position=" + position + " address=" + url + " status=" + state);
                                PlayTimeRecord.Companion.savePlayTime(url, position);
                            }
                        }
                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                    Player.EventListener.super.onRepeatModeChanged(repeatMode);
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                    Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    Player.EventListener.super.onPlayerError(error);
                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    Player.EventListener.super.onIsPlayingChanged(isPlaying);
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    Player.EventListener.super.onPlaybackParametersChanged(playbackParameters);
                }

                @Override
                public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
                    Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
                }

                @Override
                public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
                    Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
                }

                @Override
                public void onSeekProcessed() {
                    Logger.INSTANCE.logDebug("tag_update_", "onSeekProcessed");
                    // A processed seek may move the window by one source at either edge.
                    shiftWindow();
                }

                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {
                    Player.EventListener.super.onTimelineChanged(timeline, reason);
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                    Logger.INSTANCE.logDebug("tag_update_", "onPositionDiscontinuity reason="+reason);
                }

                @Override
                @Deprecated
                public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
                    Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
                }
            });
        }
    }

    /**
     * BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting.
     */
    public static void resetScreenBrightness(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        window.setAttributes(lp);
    }

    /**
     * Maps a brightness of 0 to 255 onto the window's 0.0 to 1.0 scale. The division is done in
     * float, so 128 gives about 0.502 instead of 0.
     */
    public static void setScreenBrightness(Activity activity, int brightness) {

        Window window = activity.getWindow();

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.screenBrightness = brightness / 255.0f;
            window.setAttributes(lp);

    }

    /**
     * Returns the window's override value, not the system level. It is negative
     * (BRIGHTNESS_OVERRIDE_NONE, -1) while no override is set.
     */
    public static float getScreenBrightness(Activity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }







    /**
     * Builds one MediaSource per TV entry in list order, so array indices match list indices. An
     * empty address becomes Uri.EMPTY instead of failing here. Online entries read through the
     * shared disk cache over the OkHttp factory and go straight to the network after a cache
     * error. The extension is taken from the unresolved address, so the resolver's output does not
     * affect the choice between HLS and progressive.
     */
    private MediaSource[] createMediaSources(List<TVSource> tvsSourcesList) {
        BaseApplication application = BaseApplication.getInstance();
        com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory = createDataSourceFactory(application);
        com.google.android.exoplayer2.extractor.DefaultExtractorsFactory extractorsFactory = new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory();
        com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory hlsExtractorFactory = new com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory();
        MediaSource[] mediaSourceList = new MediaSource[tvsSourcesList.size()];
        for (int i = 0; i < tvsSourcesList.size(); i++) {
            String address = tvsSourcesList.get(i).getAddress();

            Uri uri = TextUtils.isEmpty(address) ? Uri.EMPTY : Uri.parse(UrlResolver.resolve(address));

            com.google.android.exoplayer2.upstream.DataSource.Factory realDataSourceFactory = dataSourceFactory;

            if (tvsSourcesList.get(i).isOffline()) {
                realDataSourceFactory = ((App) BaseApplication.getInstance()).getDownloadHelper().buildDataSourceFactory();
            } else {
                realDataSourceFactory = new com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory(getCache(application), dataSourceFactory, CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
            }

            String extension = FileUtils.Companion.getExtension(address);

            com.google.android.exoplayer2.source.BaseMediaSource source;
            if (".m3u8".equals(extension) || ".hls".equals(extension)) {
                HlsMediaSource.Factory mediaSourceFactory = new HlsMediaSource.Factory(realDataSourceFactory);
                mediaSourceFactory.setExtractorFactory(hlsExtractorFactory);
                // The tag keeps the unresolved address, which is the key the listener saves play
                // time under.
                mediaSourceFactory.setTag(new MediaTag(tvsSourcesList.get(i).getAddress(), tvsSourcesList.get(i).getName()));
                source = mediaSourceFactory.createMediaSource(uri);

            } else {
                com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory progressMediaSourceFactory = new ProgressiveMediaSource.Factory(realDataSourceFactory);
                progressMediaSourceFactory.setExtractorsFactory(extractorsFactory);
                source = progressMediaSourceFactory.createMediaSource(uri);
            }

            mediaSourceList[i] = source;
        }

        return mediaSourceList;
    }

    /**
     * Slides the window by one when the player is on its last or first entry, unless the full
     * array has no more sources on that side. Example with 20 sources, offset 0 and a window of
     * ten: on window index 9 it appends source 10. Its callback then removes entry 0 and sets the
     * offset to 1, so the current item, now at window index 8, still maps to source 9. The offset
     * changes only in the completion callbacks, after the playlist edit has been applied. Any
     * exception is printed and swallowed.
     */
    private void shiftWindow() {
        int currentWindowIndex = player.getCurrentWindowIndex();
        try {
            if (concatenatedSource != null) {
                if (currentWindowIndex == concatenatedSource.getSize() - 1) {
                    int nextIndex = currentOffset + concatenatedSource.getSize();
                    if (nextIndex < mediaSources.length) {
                        MediaSource newSource = mediaSources[nextIndex];
                        concatenatedSource.addMediaSource(newSource, handler, new Runnable() {
                            @Override
                            public void run() {
                                concatenatedSource.removeMediaSource(0);
                                currentOffset++;
                            }
                        });
                    }
                } else if (currentWindowIndex == 0) {
                    // Going backward inserts at the front and then drops the tail. For example,
                    // offset 5 on window index 0 prepends source 4 and then moves the offset to 4.
                    int previousIndex = currentOffset - 1;
                    if (previousIndex >= 0) {
                        MediaSource newSource = mediaSources[previousIndex];
                        concatenatedSource.addMediaSource(0, newSource, handler, new Runnable() {
                            @Override
                            public void run() {
                                concatenatedSource.removeMediaSource(concatenatedSource.getSize() - 1);
                                currentOffset--;
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setSources must have run first, because the log message reads mediaSources.length.
     */
    public int getCurrentIndex() {
        Logger.INSTANCE.logDebug("tag_update_", "getIndex position=" + currentOffset + " getCurrentWindowIndex=" + player.getCurrentWindowIndex() + " currentPosition=" + player.getCurrentPosition() + " mediaSourcesToLoad=" + mediaSources.length);
        return currentOffset + player.getCurrentWindowIndex();
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * If the index is at or past the array length, null is returned instead of reading out of
     * range. Progressive sources have no tag, so they also give null.
     */
    public MediaTag getCurrentMediaTag() {
        long index = getCurrentIndex();
        if (mediaSources != null && index < mediaSources.length) {
            Object tag = mediaSources[PlayerManager.this.getCurrentIndex()].getTag();
            if (tag != null) {
                return ((MediaTag) tag);
            }
        }
        return null;
    }

    /**
     * Converts the player volume, 0.0 to 1.0, into a percentage truncated toward zero. For
     * example, 0.456 gives 45.
     */
    public int getVolumePercent() {
        float volume;

        if (player == null) {
            volume = 0;
        } else {
            volume = player.getVolume() * 100;
        }

        return (int)volume;
    }

    /**
     * Clamps the start into the array, so 25 with 20 sources becomes 19. It then prepares a new
     * window of at most ten sources from there and starts playing. For example, start 15 of 20
     * loads sources 15 to 19, five entries. setSources must have run, because the clamp reads the
     * array length.
     */
    public SimpleExoPlayer playFrom(int position) {
        currentOffset = position;
        if (currentOffset < 0) {
            currentOffset = 0;
        } else if (currentOffset >= mediaSources.length) {
            currentOffset = mediaSources.length - 1;
        }

        if (mediaSources != null && mediaSources.length > 0) {
            concatenatedSource = new com.google.android.exoplayer2.source.ConcatenatingMediaSource();
            for (int i = currentOffset; i < mediaSources.length; i++) {
                concatenatedSource.addMediaSource(mediaSources[i]);
                // Checking the size after each add caps the window at ten entries.
                if (concatenatedSource.getSize() >= 10) break;
            }
            player.prepare(concatenatedSource);
            player.setPlayWhenReady(true);
        }

        return player;
    }

    /**
     * stop() runs first, so the state is no longer STATE_READY when play-when-ready turns off, and
     * the listener saves no position. The seek moves to the default position of the current
     * window.
     */
    public void stop() {
        player.stop();
        player.setPlayWhenReady(false);
        player.seekToDefaultPosition();
    }

    /**
     * Only speed changes; the pitch of the current parameters is carried over.
     */
    public void setPlaybackSpeed(float speed) {
        PlaybackParameters lastPlaybackParameters = player.getPlaybackParameters();
        PlaybackParameters newPlaybackParameters = new PlaybackParameters(speed, lastPlaybackParameters.pitch);
        player.setPlaybackParameters(newPlaybackParameters);
    }

    public void resetPlaybackSpeed() {
        setPlaybackSpeed(1.0f);
    }

    /**
     * Replaces only the source array. The player keeps its current window until playFrom runs
     * again. Returns the shared instance so calls can be chained.
     */
    public PlayerManager setSources(List<TVSource> tvsSourcesList) {

        com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory dataSourceFactory =
                new com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory(Util.getUserAgent(BaseApplication.getInstance(), "ChromiumEdge"));
        dataSourceFactory.getDefaultRequestProperties().set("Referer", "Chromium-Edge");

        mediaSources = createMediaSources(tvsSourcesList);
        return instance;
    }

    /**
     * Does nothing while no player exists.
     */
    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }
}

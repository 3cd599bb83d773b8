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
import com.google.android.exoplayer2.m0;
import com.google.android.exoplayer2.o0;
import com.google.android.exoplayer2.p0;
import com.google.android.exoplayer2.source.b0;
import com.google.android.exoplayer2.source.g0;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.util.l0;
import com.google.android.exoplayer2.y0;
import com.google.android.exoplayer2.z0;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.x;

/**
 * mediaSources holds every source from setSources. The player gets a window of at most 10 of them
 * starting at currentOffset, so a playlist index is currentOffset plus the index inside the
 * window.
 */
public class PlayerManager {

    private static PlayerManager instance;
    private y0 player;
    private b0[] mediaSources;
    private com.google.android.exoplayer2.upstream.l.a dataSourceFactory;

    private com.google.android.exoplayer2.source.s concatenatedSource;
    private Handler handler;
    private int currentOffset;
    private Cache cache;

    private PlayerManager() {
        new ArrayList<>();

        // Bound to the constructing thread's Looper, so construction must happen on a Looper
        // thread. shiftWindow posts its completion callbacks here.
        handler = new Handler();
        initPlayer();
    }

    private com.google.android.exoplayer2.b0 createPlayer() {
        return new y0.b(BaseApplication.getInstance()).a();
    }

    /**
     * Built once and cached. The proxy setting is read only on the first call, and mode 1 forces
     * direct connections, bypassing any system proxy.
     */
    private com.google.android.exoplayer2.upstream.l.a createDataSourceFactory(Context context) {
        if (dataSourceFactory == null) {
            x.b builder = new x.b();

            builder.h(true);
            builder.e(30, TimeUnit.SECONDS);

            int prxInt = ConfigManager.getConfig().getProxy();

            // 1 - no proxy
            if (prxInt == 1) {
                builder.f(new ProxySelector() {
                    @Override
                    public List<Proxy> select(URI uri) {
                        return Collections.singletonList(Proxy.NO_PROXY);
                    }

                    @Override
                    public void connectFailed(URI uri, SocketAddress socketAddress, IOException e) {

                    }
                });
            } else if (prxInt == 2) {
                // 2 - proxy from the app; this mode ends in a NullPointerException
                App.Companion.getProxy();
                throw null;
            }


            x client = builder.c();
            dataSourceFactory = new com.google.android.exoplayer2.d1.a.b(client, l0.Z(context, "ChromiumEdge"));
        }
        return dataSourceFactory;
    }

    /**
     * Created once and shared by every online source, in the "media" folder under the app cache
     * directory. 16 * 1024 * 1024 is 16,777,216.
     */
    private Cache getCache(Context context) {
        if (cache  == null) {
            File cacheDirectory = new File(context.getCacheDir(), "media");
            cache = new com.google.android.exoplayer2.upstream.cache.t(cacheDirectory,
                    new com.google.android.exoplayer2.upstream.cache.r(16 * 1024 * 1024),
                    new com.google.android.exoplayer2.database.b(context));
        }
        return cache;
    }

    /**
     * Not synchronized; first use must come from a single Looper thread.
     */
    public static PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    private void initPlayer() {
        if (player == null) {
            player = (y0) createPlayer();
            player.j0(0);
            player.Z(new o0.b() {
                @Override
                public void Q(boolean isLoading) {
                    p0.a(this, isLoading);
                }

                // When play-when-ready turns off with a position above 0 and state 3, the position
                // is saved under the item's address. Only HLS sources carry a MediaTag, so
                // progressive sources are never recorded.
                @Override
                public void z(boolean playWhenReady, int playbackState) {
                    if (!playWhenReady) {
                        long position = App.Companion.getPlayerManager().getPlayer().u0();
                        int state = App.Companion.getPlayerManager().getPlayer().O();

                        if (position > 0 && state == 3) {
                            Object tag = mediaSources[PlayerManager.this.getCurrentIndex()].a();
                            if (tag != null) {
                                String url = ((MediaTag) tag).getAddress();
                                Logger.INSTANCE.logDebug("tag_update_", "savePlayTime position=" + position + " address=" + url + " status=" + state);
                                PlayTimeRecord.Companion.savePlayTime(url, position);
                            }
                        }
                    }
                }

                @Override
                public void y0(int repeatMode) {
                    p0.g(this, repeatMode);
                }

                @Override
                public void v(boolean shuffleModeEnabled) {
                    p0.i(this, shuffleModeEnabled);
                }

                @Override
                public void j(ExoPlaybackException error) {
                    p0.e(this, error);
                }

                @Override
                public void e(boolean playWhenReadyed) {
                    p0.b(this, playWhenReadyed);
                }

                @Override
                public void c(m0 playbackParameters) {
                    p0.c(this, playbackParameters);
                }

                @Override
                public void d(int playbackState) {
                    p0.d(this, playbackState);
                }

                @Override
                public void K(com.google.android.exoplayer2.source.o0 trackGroups, com.google.android.exoplayer2.g1.h_2 trackSelections) {
                    p0.l(this, trackGroups, trackSelections);
                }

                // Every processed seek may move the window by one item.
                @Override
                public void l() {
                    Logger.INSTANCE.logDebug("tag_update_", "onSeekProcessed");
                    shiftWindow();
                }

                @Override
                public void n(z0 timeline, int reason) {
                    p0.j(this, timeline, reason);
                }

                @Override
                public void f(int reason) {
                    Logger.INSTANCE.logDebug("tag_update_", "onPositionDiscontinuity reason="+reason);
                }

                @Override
                @Deprecated
                public void C(z0 timeline, @Nullable Object manifest, int reason) {
                    p0.k(this, timeline, manifest, reason);
                }
            });
        }
    }

    /**
     * BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting for this window only.
     */
    public static void resetScreenBrightness(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        window.setAttributes(lp);
    }

    /**
     * brightness is expected in 0..255 and mapped to 0..1. Example: 128 gives about 0.502.
     */
    public static void setScreenBrightness(Activity activity, int brightness) {

        Window window = activity.getWindow();

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.screenBrightness = brightness / 255.0f;
            window.setAttributes(lp);

    }

    /**
     * A negative value means no per-window override is set.
     */
    public static float getScreenBrightness(Activity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }







    /**
     * Output has the same length and order as the input, so list indexes and source indexes match.
     * An empty address becomes Uri.EMPTY. The type is picked from the raw address's extension, not
     * the resolved URL.
     */
    private b0[] createMediaSources(List<TVSource> tvsSourcesList) {
        BaseApplication application = BaseApplication.getInstance();
        com.google.android.exoplayer2.upstream.l.a dataSourceFactory = createDataSourceFactory(application);
        com.google.android.exoplayer2.e1.f_2 extractException = new com.google.android.exoplayer2.e1.f_2();
        com.google.android.exoplayer2.source.hls.f_2 hlsExtractorFactory = new com.google.android.exoplayer2.source.hls.f_2();
        b0[] mediaSourceList = new b0[tvsSourcesList.size()];
        for (int i = 0; i < tvsSourcesList.size(); i++) {
            String address = tvsSourcesList.get(i).getAddress();

            Uri uri = TextUtils.isEmpty(address) ? Uri.EMPTY : Uri.parse(UrlResolver.resolve(address));

            com.google.android.exoplayer2.upstream.l.a realDataSourceFactory = dataSourceFactory;

            // Offline items read through the offline helper. Everything else goes through the
            // shared media cache.
            if (tvsSourcesList.get(i).isOffline()) {
                realDataSourceFactory = ((App) BaseApplication.getInstance()).getOfflineHelper().buildDataSourceFactory();
            } else {
                // 2: ignore the cache on error
                realDataSourceFactory = new com.google.android.exoplayer2.upstream.cache.e_2(getCache(application), dataSourceFactory, 2);
            }

            String extra = FileUtils.Companion.getExtension(address);

            com.google.android.exoplayer2.source.n source;
            // Only HLS sources get a MediaTag (address, name), which getCurrentMediaTag and the
            // play-time saving rely on.
            if (".m3u8".equals(extra) || ".hls".equals(extra)) {
                HlsMediaSource.Factory mediaSourceFactory = new HlsMediaSource.Factory(realDataSourceFactory);
                mediaSourceFactory.f(hlsExtractorFactory);
                mediaSourceFactory.h(new MediaTag(tvsSourcesList.get(i).getAddress(), tvsSourcesList.get(i).getName()));
                source = mediaSourceFactory.c(uri);

            } else {
                com.google.android.exoplayer2.source.g0.a progressMediaSourceFactory = new g0.a(realDataSourceFactory);
                progressMediaSourceFactory.f(extractException);
                source = progressMediaSourceFactory.c(uri);
            }

            mediaSourceList[i] = source;
        }

        return mediaSourceList;
    }

    /**
     * At the last window index, the next playlist source is currentOffset + window size. Example:
     * offset 0 with 10 in the window gives source 10. At index 0 it is currentOffset - 1.
     */
    private void shiftWindow() {
        int currentWindowIndex = player.c0();
        try {
            if (concatenatedSource != null) {
                if (currentWindowIndex == concatenatedSource.X() - 1) {
                    int nextIndex = currentOffset + concatenatedSource.X();
                    if (nextIndex < mediaSources.length) {
                        b0 newSource = mediaSources[nextIndex];
                        concatenatedSource.H(newSource, handler, new Runnable() {
                            @Override
                            public void run() {
                                concatenatedSource.e0(0);
                                // currentOffset changes only in these callbacks, after the window
                                // itself has changed, so getCurrentIndex stays consistent.
                                currentOffset++;
                            }
                        });
                    }
                } else if (currentWindowIndex == 0) {
                    int previousIndex = currentOffset - 1;
                    if (previousIndex >= 0) {
                        b0 newSource = mediaSources[previousIndex];
                        concatenatedSource.F(0, newSource, handler, new Runnable() {
                            @Override
                            public void run() {
                                concatenatedSource.e0(concatenatedSource.X() - 1);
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
     * Example: offset 4 and window index 2 give playlist item 6.
     */
    public int getCurrentIndex() {
        Logger.INSTANCE.logDebug("tag_update_", "getIndex position=" + currentOffset + " getCurrentWindowIndex=" + player.c0() + " currentPosition=" + player.u0() + " mediaSourcesToLoad=" + mediaSources.length);
        return currentOffset + player.c0();
    }

    public o0 getPlayer() {
        return player;
    }

    /**
     * Returns null past the end of the list or for sources without a MediaTag.
     */
    public MediaTag getCurrentMediaTag() {
        long position = getCurrentIndex();
        if (mediaSources != null && position < mediaSources.length) {
            Object object = mediaSources[PlayerManager.this.getCurrentIndex()].a();
            if (object != null) {
                return ((MediaTag) object);
            }
        }
        return null;
    }

    public int getVolumePercent() {
        float volume;

        player.C0();
        if (player == null) {
            volume = 0;
        } else {
            // Volume 0..1 is turned into a truncated percent: 0.756 gives 75.
            volume = player.getVolume() * 100;
        }

        return (int)volume;
    }

    /**
     * Requires setSources first. The start is clamped into 0..length-1, so 12 with 8 sources gives
     * 7. The window then holds at most 10 sources: 25 sources and playFrom(20) load items 20..24.
     */
    public y0 playFrom(int position) {
        currentOffset = position;
        if (currentOffset < 0) {
            currentOffset = 0;
        } else if (currentOffset >= mediaSources.length) {
            currentOffset = mediaSources.length - 1;
        }

        if (mediaSources != null && mediaSources.length > 0) {
            concatenatedSource = new com.google.android.exoplayer2.source.s();
            for (int i = currentOffset; i < mediaSources.length; i++) {
                concatenatedSource.G(mediaSources[i]);
                if (concatenatedSource.X() >= 10) break;
            }
            player.E0(concatenatedSource);
            player.d0(true);
        }

        return player;
    }

    public void stop() {
        player.r();
        player.d0(false);
        player.t();
    }

    /**
     * Only speed changes; the other two values of the current parameters are carried over.
     */
    public void setPlaybackSpeed(float speed) {
        m0 lastPlaybackParameters = player.P();
        m0 newPlaybackParameters = new m0(speed, lastPlaybackParameters.b, lastPlaybackParameters.c);
        player.I0(newPlaybackParameters);
    }

    public void resetPlaybackSpeed() {
        setPlaybackSpeed(1.0f);
    }

    /**
     * Replaces all earlier sources but does not touch the player; playFrom loads them. Returns the
     * singleton for chaining.
     */
    public PlayerManager setSources(List<TVSource> tvsSourcesList) {

        com.google.android.exoplayer2.upstream.t dataSourceFactory =
                new com.google.android.exoplayer2.upstream.t(l0.Z(BaseApplication.getInstance(), "ChromiumEdge"));
        dataSourceFactory.d().b("Referer", "Chromium-Edge");

        mediaSources = createMediaSources(tvsSourcesList);
        return instance;
    }

    public void setVolume(float rate) {
        player.C0();
        if (player != null) {
            player.setVolume(rate);
        }
    }
}

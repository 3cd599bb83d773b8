/*
 * Shared setup and helpers for the download, offline and source tests. prepare resets network
 * state and static singletons so each test builds its app-side objects afresh. get and
 * storePlayList pull data from the server that Env.server starts, as earlier screens would.
 * runService delivers the app's service start intents one at a time, doing the system's part, and
 * download reads the download manager's index directly. The service controller lives in a static
 * field between runService calls and prepare clears it, so prepare must run before the first
 * runService of each test.
 */
package com.dralezo.flobber.module.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import androidx.lifecycle.ViewModelProvider;
import com.dralezo.flobber.App;
import com.dralezo.flobber.Env;
import com.dralezo.flobber.R;
import com.dralezo.flobber.db.OfflineSourceStore;
import com.dralezo.flobber.db.SourceDB;
import com.dralezo.flobber.db.TvDatabaseHelper;
import com.dralezo.flobber.db.TvSourceEntity;
import com.dralezo.flobber.module.offline.OfflineRepository;
import com.dralezo.flobber.module.play.PlaySourceLoader;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** What the download, offline and source tests share. */
public final class DownloadEnv {

    /**
     * The service instance runService last delivered to; null until the first delivery, after
     * prepare, and once a stopped instance is destroyed.
     */
    private static ServiceController<VideoDownloadService> service;
    /**
     * Never reset, so every startCommand gets a larger id than the one before, across tests too.
     */
    private static int startId;

    private DownloadEnv() {
    }

    /**
     * Starts the server, validates the active network (ExoPlayer's download requirement) and drops the
     * per-process singletons a previous test's App left in this sandbox (one App per process in the app).
     */
    public static void prepare() throws Exception {
        Env.server();
        // Marks the active network as having internet access and being validated.
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        ((Map<?, ?>) field(DownloadService.class, "downloadManagerHelpers").get(null)).clear();
        Env.forget(OfflineSourceStore.class, TvDatabaseHelper.class, SourceDB.class);
        field(OfflineRepository.class, "INSTANCE").set(null, null);
        // The cached factory holds an Application, so clearing it keeps view models from being
        // built with an earlier test's app.
        field(ViewModelProvider.AndroidViewModelFactory.class, "sInstance").set(null, null);
        PlaySourceLoader.Companion.clear();
        // An earlier test's service controller must not receive this test's intents.
        service = null;
    }

    public static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** An API answer of the stand-in server, for data a screen gets from an earlier one. */
    public static JsonObject get(String pathAndQuery) throws Exception {
        URL url = new URL(app().getString(R.string.api_base_url) + pathAndQuery);
        // The whole body is parsed as one JSON object; a body that is not an object fails at
        // getAsJsonObject.
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** Stores a title's play list from the server, as the detail screen does before the line and download screens. */
    public static void storePlayList(int id, int sid) throws Exception {
        // Only the play_list string of the answer is kept, and it is stored under the title id,
        // not the source id sent to the server.
        String playList = get("api/playlist?sid=" + sid).get("play_list").getAsString();
        // Runs on its own thread and is joined, so the row is written before this method returns.
        Thread store = new Thread(() -> SourceDB.Companion.getDatabase(app()).getSourceDao()
                .insert(new TvSourceEntity(id, playList)));
        store.start();
        store.join();
    }

    public static String media(String name) {
        return app().getString(R.string.api_base_url) + "media/" + name;
    }

    /**
     * Delivers the next intent the app started for VideoDownloadService, as the system does: to the running
     * service, or to a new one once the last has stopped itself. Returns that intent.
     */
    public static Intent runService() {
        Application app = app();
        // Waits until the app has queued a start request, then takes it off the queue so the next
        // call sees the one after it.
        Env.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(VideoDownloadService.class.getName(), intent.getComponent().getClassName());
        // A service that stopped itself is finished, so the next intent goes to a newly created
        // instance.
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
        if (service == null) {
            service = Robolectric.buildService(VideoDownloadService.class, intent).create();
        } else {
            service.withIntent(intent);
        }
        // Runs onStartCommand with the intent the controller now holds.
        service.startCommand(0, ++startId);
        return intent;
    }

    /** The download manager's entry for this id (the request URI), or null. */
    public static Download download(String id) {
        try {
            // The index is read directly, so an id that was removed or never added gives null.
            return app().getDownloadHelper().getDownloadManager().getDownloadIndex().getDownload(id);
        } catch (java.io.IOException e) {
            // Wrapped so callers need not handle IOException.
            throw new AssertionError(e);
        }
    }

    /**
     * Opens a declared field, private or not, for reading and writing; static fields are then
     * reached with a null target.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}

/*
 * Keeps a map from content URI to ExoPlayer Download. The map is filled from the DownloadManager's
 * index at construction and kept current by a listener on that manager, and registered
 * DownloadsChangedListeners are notified whenever a download changes or is removed. toggleDownload
 * either asks VideoDownloadService to remove a tracked download or creates a DownloadHelper for
 * the content type together with a DownloadHelperCallback that prepares it. Once preparation
 * finishes, the callback builds a DownloadRequest from the first period's tracks, sends it to the
 * service and releases the helper. toggleDownload itself never writes the map; only the manager's
 * callbacks do.
 */
package com.dralezo.flobber.module.download;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.dralezo.flobber.R;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.RenderersFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class VideoDownloadManager {

    /**
     * Takes no arguments, so a listener has to read the current state afterwards, for example
     * through isDownloaded.
     */
    public interface DownloadsChangedListener {

        /** Called when the tracked downloads changed. */
        void onDownloadsChanged();
    }

    private final Context context;
    /**
     * Holds one Download per content URI; it is written only by loadDownloads and the manager
     * listener, and read by isDownloaded and toggleDownload.
     */
    private final HashMap<Uri, Download> downloads;
    private final DownloadIndex downloadIndex;
    private final DataSource.Factory dataSourceFactory;
    /**
     * Copy-on-write set: the notification loops iterate a snapshot, so a listener may add or
     * remove listeners from inside onDownloadsChanged.
     */
    private final CopyOnWriteArraySet<DownloadsChangedListener> listeners;

    public VideoDownloadManager(Context context, DataSource.Factory dataSourceFactory, DownloadManager manager) {
        // Stores the application context rather than the caller's; it is later used to build
        // helpers, show toasts and send service commands.
        this.context = context.getApplicationContext();
        this.dataSourceFactory = dataSourceFactory;
        listeners = new CopyOnWriteArraySet<>();
        downloads = new HashMap<>();
        downloadIndex = manager.getDownloadIndex();
        DownloadHelper.getDefaultTrackSelectorParameters(context);
        // Registered before the index is read; each add, change or removal the manager reports
        // after that updates the map.
        manager.addListener(new DownloadManagerListener());
        loadDownloads();

    }

    /**
     * Picks a DownloadHelper factory by content type. Any other type (RTSP) throws
     * IllegalStateException, and that exception propagates out of toggleDownload.
     */
    private DownloadHelper createDownloadHelper(Uri uri, String extension, RenderersFactory renderersFactory) {
        // content type inferred from the uri and extension
        int type = Util.inferContentType(uri, extension);
        // Example: a URI ending in .m3u8 is inferred as TYPE_HLS and goes to forHls, while a plain
        // media file is inferred as TYPE_OTHER.
        switch (type) {
            case com.google.android.exoplayer2.C.TYPE_DASH:
                return DownloadHelper.forDash(context, uri, dataSourceFactory, renderersFactory);
            case com.google.android.exoplayer2.C.TYPE_SS:
                return DownloadHelper.forSmoothStreaming(context, uri, dataSourceFactory, renderersFactory);
            case com.google.android.exoplayer2.C.TYPE_HLS:
                return DownloadHelper.forHls(context, uri, dataSourceFactory, renderersFactory);
            case com.google.android.exoplayer2.C.TYPE_OTHER:
                // Progressive content needs no manifest, so neither the data source factory nor
                // the renderers factory is passed.
                return DownloadHelper.forProgressive(context, uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    private void loadDownloads() {
        // try-with-resources closes the cursor on every exit, including the IOException path.
        try (DownloadCursor loadedDownloads = downloadIndex.getDownloads()) {
            while (loadedDownloads.moveToNext()) {
                Download download = loadedDownloads.getDownload();
                // Keyed by request URI, so when two stored downloads share a URI only the later
                // one stays in the map.
                downloads.put(download.request.uri, download);
            }
        } catch (IOException e) {
            // On failure the map keeps whatever rows were read before the error, and the
            // constructor still completes.
            com.google.android.exoplayer2.util.Log.w("downloadTracker", "Failed to query downloads", e);
        }
    }

    /**
     * Short-lived, one per toggleDownload call: it owns one helper, starts preparation in its
     * constructor and finishes in onPrepared or onPrepareError.
     */
    private final class DownloadHelperCallback implements DownloadHelper.Callback {

        private final DownloadHelper downloadHelper;
        private final String name;
        private com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo trackInfo;

        public DownloadHelperCallback(DownloadHelper downloadHelper, String name) {
            this.downloadHelper = downloadHelper;
            this.name = name;
            // Preparation starts only after both fields are assigned, so onPrepared can rely on
            // name and downloadHelper being set.
            downloadHelper.prepare(this);
        }

        @Override
        public void onPrepared(DownloadHelper helper) {
            // Both early exits start the same default request built from name. Every path calls
            // release() on the helper once it has built its request.
            if (helper.getPeriodCount() == 0) {
                com.google.android.exoplayer2.util.Log.d("downloadTracker", "No periods found. Downloading entire stream.");
                startDefaultDownload();
                downloadHelper.release();
                return;
            }

            // Only the first period's mapping is inspected, even when getPeriodCount is greater
            // than one.
            trackInfo = downloadHelper.getMappedTrackInfo(0);
            if (!TrackSelectionDialog.hasSupportedTracks(trackInfo) ) {
                com.google.android.exoplayer2.util.Log.d("downloadTracker", "No dialog content. Downloading entire stream.");
                startDefaultDownload();
                downloadHelper.release();
                return;
            }

            com.google.android.exoplayer2.util.Log.i("downloadTracker", "PeriodCount=" + downloadHelper.getPeriodCount());
            DownloadRequest downloadRequest = buildDownloadRequest();
            // With no stream keys nothing is sent to the service and no toast is shown; the helper
            // is still released.
            if (downloadRequest.streamKeys.isEmpty()) {
                com.google.android.exoplayer2.util.Log.i("downloadTracker", "downloadRequest.streamKeys.isEmpty()=true");
                downloadHelper.release();
                return;
            }
            com.google.android.exoplayer2.util.Log.i("downloadTracker", "startDownload " + downloadRequest.toString());
            startDownload(downloadRequest);
            downloadHelper.release();
        }


        @Override
        public void onPrepareError(DownloadHelper helper, IOException e) {
            // The toast uses the application context kept by the outer class, not the screen that
            // started the download.
            Toast.makeText(context, R.string.download_start_error, Toast.LENGTH_LONG).show();
            com.google.android.exoplayer2.util.Log.e(
                    "downloadTracker",
                    (e instanceof DownloadHelper.LiveContentUnsupportedException)
                            ? "Downloading live content unsupported"
                            : "Failed to start download",
                    e);

        }

        private void startDefaultDownload() {
            startDownload(buildDownloadRequest());
        }

        // internal methods

        private void startDownload(DownloadRequest downloadRequest) {
            // The map does not learn about this request until the listener's onDownloadChanged reports it. Until
            // then, isDownloaded stays false.
            DownloadService.sendAddDownload(context, VideoDownloadService.class, downloadRequest, false);
        }

        private DownloadRequest buildDownloadRequest() {
            // The request's data field carries name encoded as UTF-8 bytes, and this is the only
            // place where name is used.
            return downloadHelper.getDownloadRequest(Util.getUtf8Bytes(name));
        }
    }

    /**
     * Only onDownloadChanged and onDownloadRemoved touch the map. Every other callback forwards to
     * the interface's default methods.
     */
    private class DownloadManagerListener implements DownloadManager.Listener {

        @Override
        public void onInitialized(DownloadManager downloadManager) {
            DownloadManager.Listener.super.onInitialized(downloadManager);
        }

        @Override
        public void onIdle(DownloadManager downloadManager) {
            DownloadManager.Listener.super.onIdle(downloadManager);
        }

        @Override
        public void onWaitingForRequirementsChanged(DownloadManager downloadManager, boolean waitingForRequirements) {
            DownloadManager.Listener.super.onWaitingForRequirementsChanged(downloadManager, waitingForRequirements);
        }

        @Override
        public void onDownloadsPausedChanged(DownloadManager downloadManager, boolean downloadsPaused) {
            DownloadManager.Listener.super.onDownloadsPausedChanged(downloadManager, downloadsPaused);
        }

        @Override
        public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
            // put adds a new download or replaces the earlier state for the same URI, so the map
            // holds the most recently reported Download.
            downloads.put(download.request.uri, download);
            for (DownloadsChangedListener listener : listeners) {
                listener.onDownloadsChanged();
            }
        }

        @Override
        public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
            // After removal isDownloaded returns false for the URI, and a later toggleDownload
            // starts a new download for it.
            downloads.remove(download.request.uri);
            for (DownloadsChangedListener listener : listeners) {
                listener.onDownloadsChanged();
            }
        }

        @Override
        public void onRequirementsStateChanged(DownloadManager downloadManager, com.google.android.exoplayer2.scheduler.Requirements requirements, int failureReasons) {
            DownloadManager.Listener.super.onRequirementsStateChanged(downloadManager, requirements, failureReasons);
        }
    }

    public void addListener(DownloadsChangedListener listener) {
        // The set ignores a listener that is already present, so registering twice still gives one
        // callback per change.
        listeners.add(listener);
    }

    /**
     * True for a tracked URI whose state is anything but STATE_FAILED. An untracked URI gives false.
     */
    public boolean isDownloaded(Uri uri) {
        Download download = downloads.get(uri);
        return download != null && download.state != Download.STATE_FAILED;
    }

    public void removeListener(DownloadsChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * A tracked URI is passed by its id to DownloadService.sendRemoveDownload. An untracked one gets a new helper
     * and callback.
     */
    public void toggleDownload(String name, Uri contentUri,String extension, RenderersFactory renderersFactory) {
        Download download = downloads.get(contentUri);
        if (download != null) {
            // Only requests the removal; the entry leaves the map when onDownloadRemoved arrives.
            // The false argument sends the command without starting the service in the foreground.
            DownloadService.sendRemoveDownload(context, VideoDownloadService.class, download.request.id, false);
        } else {
            // The callback is not stored; it begins preparation in its constructor. An unsupported
            // content type throws before any callback exists.
            new DownloadHelperCallback(createDownloadHelper(contentUri, extension, renderersFactory), name);
        }
    }
}

package com.dralezo.flobber.module.download;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.dralezo.flobber.R;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.offline.o;
import com.google.android.exoplayer2.offline.q;
import com.google.android.exoplayer2.offline.r;
import com.google.android.exoplayer2.offline.s;
import com.google.android.exoplayer2.offline.t;
import com.google.android.exoplayer2.upstream.l;
import com.google.android.exoplayer2.util.l0;
import com.google.android.exoplayer2.w0;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class VideoDownloadManager {

    public interface DownloadsChangedListener {

        /** Called when the tracked downloads changed. */
        void onDownloadsChanged();
    }

    private final Context context;
    /**
     * Downloads keyed by content URI. The map is filled once by loadDownloads and afterwards
     * changed only by DownloadManagerListener.
     */
    private final HashMap<Uri, o> downloads;
    private final r downloadManager;
    private final l.a mediaSourceFactory;
    /**
     * CopyOnWriteArraySet lets listeners add or remove themselves during a notification without a
     * ConcurrentModificationException. Adding the same listener twice has no effect.
     */
    private final CopyOnWriteArraySet<DownloadsChangedListener> listeners;

    public VideoDownloadManager(Context context, l.a mediaSourceFactory, s manager) {
        // Keeps the application context so a long-lived manager does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.mediaSourceFactory = mediaSourceFactory;
        listeners = new CopyOnWriteArraySet<>();
        downloads = new HashMap<>();
        downloadManager = manager.d();
        DownloadHelper.n(context);
        DownloadManagerListener downloadManagerListener = new DownloadManagerListener();
        manager.b(downloadManagerListener);
        loadDownloads();

    }

    /**
     * Picks a DownloadHelper factory by content type. Any type outside 0–3 throws
     * IllegalStateException, and that exception propagates out of toggleDownload.
     */
    private DownloadHelper createDownloadHelper(Uri uri, String extension, w0 renderersFactory) {
        // content type inferred from the uri and extension
        int type = l0.c0(uri, extension);
        switch (type) {
            case 0:
                return DownloadHelper.e(context, uri, mediaSourceFactory, renderersFactory);
            case 1:
                return DownloadHelper.k(context, uri, mediaSourceFactory, renderersFactory);
            case 2:
                return DownloadHelper.g(context, uri, mediaSourceFactory, renderersFactory);
            case 3:
                return DownloadHelper.i(context, uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    private void loadDownloads() {
        // try-with-resources closes the cursor even on failure. An IOException is logged and
        // leaves whatever was read so far in the map.
        try (q loadedDownloads = downloadManager.a()) {
            while (loadedDownloads.moveToNext()) {
                o download = loadedDownloads.K();
                // A later entry with the same URI replaces an earlier one.
                downloads.put(download.a.uri, download);
            }
        } catch (IOException e) {
            com.google.android.exoplayer2.util.r.g("downloadTracker", "Failed to query downloads", e);
        }
    }

    /**
     * A new callback is created for each toggleDownload request. It hands itself to the helper in
     * its constructor.
     */
    private final class DownloadHelperCallback implements DownloadHelper.b {

        private final DownloadHelper downloadHelper;
        private final String cacheKey;
        private com.google.android.exoplayer2.g1.e_2.a trackInfo;

        public DownloadHelperCallback(DownloadHelper downloadHelper, String cacheKey) {
            this.downloadHelper = downloadHelper;
            this.cacheKey = cacheKey;
            downloadHelper.x(this);
        }

        @Override
        public void a(DownloadHelper helper) {
            // Both early exits start the same default request built from cacheKey, then call y()
            // on the helper.
            if (helper.r() == 0) {
                com.google.android.exoplayer2.util.r.b("downloadTracker", "No periods found. Downloading entire stream.");
                startDefaultDownload();
                downloadHelper.y();
                return;
            }

            // Only the entry at index 0 is checked for supported tracks.
            trackInfo = downloadHelper.q(0);
            if (!TrackSelectionDialog.hasSupportedTracks(trackInfo) ) {
                com.google.android.exoplayer2.util.r.b("downloadTracker", "No dialog content. Downloading entire stream.");
                startDefaultDownload();
                downloadHelper.y();
                return;
            }

            com.google.android.exoplayer2.util.r.c("downloadTracker", "PeriodCount=" + downloadHelper.r());
            DownloadRequest downloadRequest = buildDownloadRequest();
            // A request with no stream keys is dropped with only a log line, so no download
            // starts.
            if (downloadRequest.streamKeys.isEmpty()) {
                com.google.android.exoplayer2.util.r.c("downloadTracker", "downloadRequest.streamKeys.isEmpty()=true");
                return;
            }
            com.google.android.exoplayer2.util.r.c("downloadTracker", "startDownload " + downloadRequest.toString());
            startDownload(downloadRequest);
        }


        @Override
        public void b(DownloadHelper helper, IOException e) {
            // Every failure shows the same long toast. Only the log message tells live content
            // apart from other failures.
            Toast.makeText(context, R.string.download_start_error, Toast.LENGTH_LONG).show();
            com.google.android.exoplayer2.util.r.d(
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
            // The map does not learn about this request until the listener's f reports it. Until
            // then, isDownloaded stays false.
            DownloadService.x(context, VideoDownloadService.class, downloadRequest, false);
        }

        private DownloadRequest buildDownloadRequest() {
            return downloadHelper.p(l0.a0(cacheKey));
        }
    }

    /**
     * Only f and r touch the map. Every other callback forwards to t's static helpers, passing
     * this listener.
     */
    private class DownloadManagerListener implements s.d_2 {

        @Override
        public void w(s downloadManager) {
            t.e(this, downloadManager);
        }

        @Override
        public void t(s downloadManager) {
            t.d(this, downloadManager);
        }

        @Override
        public void k(s downloadManager, boolean waitingForRequirements) {
            t.g(this, downloadManager, waitingForRequirements);
        }

        @Override
        public void h(s downloadManager, boolean initialized) {
            t.c(this, downloadManager, initialized);
        }

        @Override
        public void f(s downloadManager, o download) {
            // Stores or replaces the entry for the URI, then notifies every listener.
            downloads.put(download.a.uri, download);
            for (DownloadsChangedListener listener : listeners) {
                listener.onDownloadsChanged();
            }
        }

        @Override
        public void r(s downloadManager, o download) {
            // Listeners are notified even when the URI was not in the map.
            downloads.remove(download.a.uri);
            for (DownloadsChangedListener listener : listeners) {
                listener.onDownloadsChanged();
            }
        }

        @Override
        public void p(s downloadManager, com.google.android.exoplayer2.scheduler.b requirements, int failureReasons) {
            t.f(this, downloadManager, requirements, failureReasons);
        }
    }

    public void addListener(DownloadsChangedListener listener) {
        listeners.add(listener);
    }

    /**
     * True for a tracked URI whose state b is anything but 4. An untracked URI gives false.
     */
    public boolean isDownloaded(Uri uri) {
        o download = downloads.get(uri);
        return download != null && download.b != 4;
    }

    public void removeListener(DownloadsChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * A tracked URI is passed by its id to DownloadService.y. An untracked one gets a new helper
     * and callback.
     */
    public void toggleDownload(String cacheKey, Uri contentUri,String extension, w0 renderersFactory) {
        o download = downloads.get(contentUri);
        if (download != null) {
            DownloadService.y(context, VideoDownloadService.class, download.a.id, false);
        } else {
            new DownloadHelperCallback(createDownloadHelper(contentUri, extension, renderersFactory), cacheKey);
        }
    }
}

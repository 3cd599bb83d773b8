package com.dralezo.flobber.module.download;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * Base for download actions, holding only the optional key they share.
 */
abstract class DownloadAction {

    /** Download action key. */
    @Nullable public final String key;

    public DownloadAction(String key) {
        this.key = key;
    }

    public static final class SourceInfo {



    }

    /** Download action options. */
    public static final class ActionOptions {

        /** Creates an initialized {@link DownloadAction.ActionOptions}. */
        public ActionOptions() {
        }
    }

    /** Action to start downloading specific content. */
    public static final class DownloadStart extends DownloadAction {

        /** URI of content to download. */
        public final Uri uri;

        /** Cache key used to identify the content being downloaded. */
        public final String cacheKey;
        public final boolean live;
        public final DownloadAction.SourceInfo source;
        public final Uri thumbnailUri;

        /**
         * Values are stored as given with no null checks. Only key and extension are marked
         * nullable.
         */
        public DownloadStart(
                String key,
                Uri uri,
                String cacheKey,
                boolean live,
                DownloadAction.SourceInfo source,
                Uri thumbnailUri,
                @Nullable String extension,
                @Nullable DownloadAction.ActionOptions options) {
            super(key);
            this.uri = uri;
            this.cacheKey = cacheKey;
            this.live = live;
            this.source = source;
            this.thumbnailUri = thumbnailUri;
        }
    }
}

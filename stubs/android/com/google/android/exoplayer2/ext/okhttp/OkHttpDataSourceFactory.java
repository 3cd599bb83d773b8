/*
 * Stand-in for ExoPlayer's OkHttp extension (com.google.android.exoplayer2:extension-okhttp),
 * which the Maven registry does not serve at any version. Only what the app calls is here:
 * the (Call.Factory, String userAgent) constructor. Its data sources do the HTTP through the
 * given OkHttp client (see OkHttpDataSource), so the client's proxy selector and timeouts apply.
 */
package com.google.android.exoplayer2.ext.okhttp;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import okhttp3.Call;

/** An {@link HttpDataSource.Factory} that produces {@link OkHttpDataSource}s. */
public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    private final Call.Factory callFactory;
    @Nullable private final String userAgent;

    /**
     * @param callFactory the client (usually an {@code OkHttpClient}) every request is made with.
     * @param userAgent the User-Agent header sent with each request, or null to send OkHttp's own.
     */
    public OkHttpDataSourceFactory(Call.Factory callFactory, @Nullable String userAgent) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    @Override
    protected OkHttpDataSource createDataSourceInternal(
            HttpDataSource.RequestProperties defaultRequestProperties) {
        // No transfer listener or CacheControl reaches the data source here; the public factory
        // passes on those it is given.
        return new OkHttpDataSource(callFactory, userAgent, defaultRequestProperties);
    }
}

/*
 * Turns a stored source address into a playable URL, using the API server's base URL for relative
 * addresses.
 */
package com.dralezo.flobber.helper;

import android.net.Uri;

import com.dralezo.flobber.R;
import com.eldevik.framework.BaseApplication;

import okhttp3.HttpUrl;

/**
 * Maps a source address to the URL the player opens.
 */
public class UrlResolver {

    /**
     * An address with a scheme is played as it is. One without (a path on the API server, such
     * as "media/blue.m3u8") is resolved against the api_base_url setting.
     */
    public static String resolve(String address) {
        String trimmed = address.trim();
        if (Uri.parse(trimmed).getScheme() != null) {
            return trimmed;
        }
        // If the base does not parse, or the address cannot be resolved against it, the trimmed
        // address is returned.
        HttpUrl base = HttpUrl.parse(BaseApplication.getInstance().getString(R.string.api_base_url));
        HttpUrl resolved = base == null ? null : base.resolve(trimmed);
        return resolved == null ? trimmed : resolved.toString();
    }
}

/*
 * String helpers for play-list text. replacer handles %XX escapes with URLDecoder, and
 * unicodeToUtf8 expands backslash-u escapes by hand.
 */
package com.dralezo.flobber.helper;

import java.net.URLDecoder;

/**
 * Decoding of play-list text written in JavaScript escape() form: %XX escapes and %uXXXX escapes.
 */
public class UrlUtils {

    /**
     * URL-decodes the text. A "%" that does not start a two-digit hex escape, as in "%u4E2D", is
     * kept as a literal "%", and "+" stays "+". On a decoding failure the text is returned as it
     * was.
     */
    public static String replacer(String data) {
        try {
            // For example, "50%" becomes "50%25" and decodes back to "50%". "a+b" becomes "a%2Bb",
            // so URLDecoder does not turn the "+" into a space.
            String escaped = data.replaceAll("%(?![0-9a-fA-F]{2})", "%25")
                    .replaceAll("\\+", "%2B");
            return URLDecoder.decode(escaped, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return data;
        }
    }

    /**
     * Turns every "\\uXXXX" escape into its character. Any other backslash is kept.
     */
    public static String unicodeToUtf8(String data) {
        StringBuilder out = new StringBuilder(data.length());
        int i = 0;
        while (i < data.length()) {
            char c = data.charAt(i);
            // Needs six characters from i: a backslash, a u and four hex digits. A shorter or
            // non-hex tail is copied as it is.
            if (c == '\\' && i + 6 <= data.length() && data.charAt(i + 1) == 'u'
                    && isHex(data, i + 2, i + 6)) {
                // Each escape gives one UTF-16 unit, so a pair written as two escapes rebuilds a
                // surrogate pair.
                out.append((char) Integer.parseInt(data.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    private static boolean isHex(String data, int start, int end) {
        for (int i = start; i < end; i++) {
            if (Character.digit(data.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}

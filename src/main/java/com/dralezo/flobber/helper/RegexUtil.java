/*
 * Tests whether the whole input matches a regex, compiling the pattern again on every call.
 */
package com.dralezo.flobber.helper;

import java.util.regex.Pattern;

public class RegexUtil {
    public static boolean matches(String input, String regex) {
        return Pattern.compile(regex).matcher(input).matches();
    }
}

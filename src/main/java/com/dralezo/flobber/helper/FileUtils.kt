/*
 * Returns everything from the first dot onward, lowercased, so a.TAR.gz gives .tar.gz. An empty
 * name, or one with no dot, gives an empty string.
 */
package com.dralezo.flobber.helper

import android.text.TextUtils

class FileUtils {
    companion object {
        fun getExtension(fileName: String): String {
            if (TextUtils.isEmpty(fileName)) {
                return ""
            }
            var ext = ""
            val dotPosition = fileName.indexOf('.')

            if (dotPosition != -1) {
                ext = fileName.substring(dotPosition).toLowerCase()
            }
            return ext
        }
    }
}

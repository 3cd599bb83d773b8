/*
 * Helpers for handing work to another installed app: one checks that a package exists, and the
 * other starts that app's download service with an explicit component.
 */
package com.dralezo.flobber.module.download.advanced

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build

class AdvancedDownloadUtils {

    companion object {

        fun isPackageInstalled(context: Context, packageName: String): Boolean {
            try {
                val pm = context.applicationContext.packageManager
                // getPackageInfo throws when the package is not installed, and the catch turns
                // that into false.
                pm.getPackageInfo(packageName, 0)
                return true
            } catch (e: Exception) {
                return false
            }
        }

        fun startDownloadService(context: Context, advancedDownload: AdvancedDownload, data: ArrayList<String>) {
            val intent = Intent()
            intent.component = ComponentName(advancedDownload.packageName, advancedDownload.getCls())
            intent.putStringArrayListExtra("download", data)
            // From Android O a background app must use startForegroundService, and the started
            // service then has to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.applicationContext.startForegroundService(intent)
            } else {
                context.applicationContext.startService(intent)
            }
        }
    }
}

/*
 * Works out, per device, whether the CPU is Intel or AMD and whether Google Play services are
 * available. Both results are cached in one lazily created shared instance. The CPU check counts
 * known emulator build signatures as a match and otherwise searches the text of /proc/cpuinfo. A
 * failure in either step counts as no match.
 */
package com.dralezo.flobber.helper

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import com.dralezo.flobber.App
import java.io.BufferedReader
import java.io.InputStreamReader

class DeviceInfo {
    /**
     * 0 means not yet computed. getCpuType stores 2 for Intel, AMD or an emulator, and 1
     * otherwise.
     */
    private var cpuVendorType = 0
    // Cached result; read it through getPlayServicesStatus().
    private var playServicesStatus = -1

    @SuppressLint("HardwareIds")
    private fun isEmulatorBuild(): Boolean {
        try {
            return Build.FINGERPRINT.startsWith("generic") ||
                    Build.FINGERPRINT.toLowerCase().contains("vbox") ||
                    Build.FINGERPRINT.toLowerCase().contains("test-keys") ||
                    Build.MODEL.contains("google_sdk") ||
                    Build.MODEL.contains("Emulator") ||
                    Build.MODEL.contains("Android SDK built for x86") ||
                    Build.MANUFACTURER.contains("Genymotion") ||
                    Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") ||
                    "google_sdk" == Build.PRODUCT
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    private fun readCpuInfo(): String {
        try {
            val sb = StringBuffer()
            val process = ProcessBuilder("/system/bin/cat", "/proc/cpuinfo").start()
            var line: String?
            val br = BufferedReader(InputStreamReader(process.inputStream, "utf-8"))
            // Lines are joined without separators, which is enough for the substring checks in
            // isIntelOrAmd.
            while (br.readLine().also { line = it } != null) {
                sb.append(line)
            }
            br.close()
            return sb.toString().toLowerCase()
        } catch (ex: Exception) {
            // Any failure to run cat or read its output gives an empty string, which matches
            // neither vendor.
            return ""
        }
    }

    /**
     * Not cached; getPlayServicesStatus stores its result on first use.
     */
    fun queryPlayServicesStatus(context: Context): Int {
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
    }

    fun getCpuType() : Int {
        if (cpuVendorType == 0) {
            cpuVendorType = if (isIntelOrAmd) 2 else 1
        }

        return cpuVendorType
    }

    fun getPlayServicesStatus() : Int {
        if (playServicesStatus == -1) {
            playServicesStatus = queryPlayServicesStatus(App.getInstance())
        }

        return playServicesStatus
    }

    /**
     * Recomputed on every read, which starts the cat process again; only getCpuType caches the
     * result.
     */
    val isIntelOrAmd: Boolean get() {
        var result = isEmulatorBuild()
        if (!result) {
            val cpuInfo = readCpuInfo()
            result = cpuInfo.contains("intel") || cpuInfo.contains("amd")
        }

        return result
    }

    companion object {
        private var instance: DeviceInfo? = null
        fun getInstance(): DeviceInfo {
            if (instance == null) {
                instance = DeviceInfo()
            }
            return instance!!
        }
    }
}

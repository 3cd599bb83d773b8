/*
 * Reads the JVM proxy properties once, on the first getInstance call, and exposes whether a proxy
 * is set along with the matching mode constant.
 */
package com.dralezo.flobber.helper

import android.text.TextUtils

class ProxyDetector private constructor() {
    private val usingProxy = detectProxy()
    /**
     * Declared after usingProxy so that it reads the computed value. A host with port 8080 gives
     * MODE_USE_CUSTOM.
     */
    private val proxyMode = if (usingProxy) MODE_USE_CUSTOM else MODE_USE_HTTP_CLIENT

    val isUsingProxy: Boolean get() {
        return usingProxy
    }

    fun getProxyMode(): Int {
        return proxyMode
    }

    private fun detectProxy(): Boolean {
        val host = System.getProperty("http.proxyHost")
        val port = System.getProperty("http.proxyPort")
        // A missing port becomes -1, which means no proxy. A non-numeric port throws during
        // construction.
        val portNumber = Integer.parseInt(port ?: "-1")
        return !TextUtils.isEmpty(host) && portNumber != -1
    }

    companion object {
        const val MODE_USE_CUSTOM = 1
        const val MODE_USE_HTTP_CLIENT = 2

        private var instance: ProxyDetector? = null
        fun getInstance(): ProxyDetector {
            synchronized(this) {
                if (instance == null) {
                    instance = ProxyDetector()
                }
                return instance!!
            }
        }
    }
}

package com.dralezo.flobber.helper

// Logging is disabled; these calls do nothing.
object Logger {
    /**
     * Callers still build their argument strings before reaching these empty bodies.
     */
    fun logVerbose(tag: String, message: String) {
    }

    fun logDebug(tag: String, message: String) {
    }

    fun logInfo(tag: String, message: String) {
    }
}

/*
 * Common base for screens, built on the framework's Dagger activity. It tracks whether the screen
 * is in the foreground and can show an interstitial on first creation. Request failures that carry
 * a message become short toasts.
 */
package com.dralezo.flobber.base

import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.dralezo.flobber.helper.AdConfig
import com.eldevik.framework.base.BaseDagger2Activity
import com.eldevik.framework.base.BaseView

/**
 * Base of the injected screens: the presenter is injected in super.onCreate. A screen whose
 * shouldShowInterstitialAd() is true gets an interstitial ad when it opens. Request errors that
 * carry a message are shown as a toast unless a screen overrides the callback.
 */
abstract class BaseActivity : BaseDagger2Activity(), BaseView {

    /**
     * lateinit: reading it before a subclass assigns it throws.
     */
    lateinit var toolbar: Toolbar

    /**
     * True between onResume and onPause.
     */
    var isForeground = false

    /**
     * Subclasses return true to opt in; by default no ad is shown.
     */
    open fun shouldShowInterstitialAd(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on the first creation, not again when the screen is recreated.
        if (savedInstanceState == null && shouldShowInterstitialAd()) {
            AdConfig.showInterstitial(this)
        }
    }

    override fun onResume() {
        super.onResume()
        isForeground = true
    }

    /**
     * Cleared before super.onPause, so the flag is already false during the rest of the pause.
     */
    override fun onPause() {
        isForeground = false
        super.onPause()
    }

    override fun onError(e: Throwable?) {
    }

    override fun onEnd() {
    }

    override fun onNetworkError(code: Int, errorMessage: String?) {
        showMessage(errorMessage)
    }

    override fun onTimeout() {
    }

    override fun onFailure(code: Int, errorMessage: String?) {
        showMessage(errorMessage)
    }

    override fun onUnknownError(code: Int, errorMessage: String?) {
        showMessage(errorMessage)
    }

    private fun showMessage(message: String?) {
        // A null or empty message shows nothing, and no toast is made once the activity is
        // finishing.
        if (!TextUtils.isEmpty(message) && !isFinishing) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }
}

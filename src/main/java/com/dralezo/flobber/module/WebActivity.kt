/*
 * Shows a web page whose address comes from the "URL" string extra of the launching intent.
 * onCreate binds the WebView, toolbar and progress bar from the layout, enables JavaScript, DOM
 * storage and file access, and sets LOAD_NO_CACHE so pages are not served from the cache. A
 * WebChromeClient drives the progress bar from load progress. A key listener turns the back key
 * into in-page history navigation while history exists. onDestroy destroys the WebView before the
 * activity itself is torn down.
 */
package com.dralezo.flobber.module

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dralezo.flobber.R

class WebActivity : AppCompatActivity() {
    private lateinit var webView: WebView
    private lateinit var toolbar: Toolbar
    private lateinit var progressBar: ProgressBar

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aidearn_activity_web)

        webView = findViewById(R.id.webView)
        toolbar = findViewById(R.id.toolbar)
        progressBar = findViewById(R.id.progressBar)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.allowFileAccess = true
        webSettings.useWideViewPort = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.databaseEnabled = true
        webSettings.setAppCacheEnabled(false)
        webSettings.blockNetworkImage = false
        webSettings.loadsImagesAutomatically = true
        webSettings.domStorageEnabled = true
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Progress runs from 0 to 100: at 100 the bar leaves the layout, and any lower
                // value shows it again with that level, so a later navigation brings it back.
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE//加载完网页进度条消失
                } else {
                    progressBar.visibility = View.VISIBLE//开始加载网页时显示进度条
                    progressBar.progress = newProgress//设置进度值
                }
            }
        }

        // A missing extra becomes an empty string, so loadUrl is never passed null.
        val url = intent.getStringExtra("URL") ?: ""
        webView.loadUrl(url)
        webView.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View, keyCode: Int, keyEvent: KeyEvent): Boolean {
                if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back is consumed only while the WebView has history; otherwise false
                        // lets the activity handle the key as usual.
                        if (webView.canGoBack()) {
                            webView.goBack()
                            return true
                        }
                    }
                }
                return false
            }
        })
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }

}

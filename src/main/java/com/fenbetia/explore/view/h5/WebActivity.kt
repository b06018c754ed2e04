/*
 * Shows a web page in a WebView: onCreate inflates the layout, reads the "loadUrl" extra, wires
 * the back button and configures the WebView, then loads the page. The URL is loaded only after
 * configureWebView runs, so the settings apply to the first page. A missing or empty extra leaves
 * the WebView blank.
 */
package com.fenbetia.explore.view.h5

import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import databinding.WebActivityBinding
import com.gyf.immersionbar.ImmersionBar

class WebActivity : AppCompatActivity() {

    /**
     * Null until onCreate inflates the layout, so every access goes through safe calls.
     */
    var binding: WebActivityBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this, false).transparentStatusBar().init()
        binding = WebActivityBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        // orEmpty turns a missing extra into an empty string, which the isEmpty check below then
        // skips.
        val urlToLoad = intent.getStringExtra("loadUrl").orEmpty()
        setupBackButton()
        configureWebView()
        if (!TextUtils.isEmpty(urlToLoad)) {
            binding?.webView?.loadUrl(urlToLoad)
        }
    }

    private fun setupBackButton() {
        binding?.backButton?.setOnClickListener {
            finish()
        }
    }

    private fun configureWebView() {
        // WebView 配置
        val webView = binding?.webView

        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.loadsImagesAutomatically = true
        webView?.settings?.builtInZoomControls = true //显示放大缩小
        webView?.settings?.setSupportZoom(true)
        webView?.settings?.setNeedInitialFocus(true)
        webView?.settings?.useWideViewPort = false

        // WebViewClient
        webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }
        }

    }
}

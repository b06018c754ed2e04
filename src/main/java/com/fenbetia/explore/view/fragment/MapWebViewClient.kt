package com.fenbetia.explore.view.fragment

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Setting a WebViewClient keeps page navigation inside the WebView rather than opening a browser.
 */
class MapWebViewClient : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
    }
}

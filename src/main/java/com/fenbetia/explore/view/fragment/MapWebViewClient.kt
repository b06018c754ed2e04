/*
 * An empty WebViewClient; setting it keeps MapFragment's map pages loading inside the WebView.
 */
package com.fenbetia.explore.view.fragment

import android.webkit.WebViewClient

class MapWebViewClient : WebViewClient()

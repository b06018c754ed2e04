package com.fenbetia.explore.view.h5

import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.fenbetia.explore.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The web page screen as the menu opens it. */
@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    private fun open(url: String?) = Robolectric.buildActivity(WebActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java).apply { url?.let { putExtra("loadUrl", it) } }).setup().get()

    private fun WebActivity.loaded() = shadowOf(findViewById<WebView>(R.id.webView)).lastLoadedUrl

    @Test
    fun loadsTheUrlOrStaysBlankAndBackFinishes() {
        val a = open("https://app-site.example/PrivacyPolicy.html")
        assertEquals("https://app-site.example/PrivacyPolicy.html", a.loaded())
        assertTrue(a.findViewById<WebView>(R.id.webView).settings.javaScriptEnabled)
        a.findViewById<View>(R.id.back).performClick()
        assertTrue(a.isFinishing)
        assertNull(open(null).loaded())
    }
}

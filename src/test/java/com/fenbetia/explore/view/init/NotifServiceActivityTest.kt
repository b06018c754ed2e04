package com.fenbetia.explore.view.init

import com.fenbetia.explore.ExploreApplication
import com.fenbetia.explore.TestBackend
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.VPNConnectManager
import com.fenbetia.explore.view.ExploreActivity
import com.fenbetia.explore.view.component.ad.AdsHandlerStatus
import com.fenbetia.explore.waitUntil
import app.ads2.AdLoader2
import app.ads2.AdsCallback
import com.google.android.gms.ads.AdActivity
import ex.explore.openvpn.core.ConnectionStatus
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class NotifServiceActivityTest {
    private val net get() = ExploreNet.getInstance()

    @Before
    fun setUp() {
        TestBackend.backend
        VPNConnectManager.getInstance().status = ConnectionStatus.LEVEL_NOTCONNECTED
    }

    /** Taps start on a fresh welcome screen and returns it with the classes it started, oldest first. */
    private fun tapStart(): Pair<NotifServiceActivity, List<String>> {
        val before = System.currentTimeMillis()
        val activity = Robolectric.buildActivity(NotifServiceActivity::class.java).setup().get()
        activity.binding!!.retryButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(net.getBoolean("BaseData", "FastKey", true))
        assertTrue(net.getLong("BaseData", "FastTime") in before..System.currentTimeMillis())
        assertTrue(activity.isFinishing)
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.component!!.className }.toList().asReversed() // newest comes first
        return activity to started
    }

    @Test
    fun startShowsTheCachedCoolAdOverHome() {
        var done = false
        net.adListController!!.fetchAds { done = true }
        waitUntil { done }
        var preloaded: AdsHandlerStatus? = null
        net.adsCacheManager!!.preloadAds(ExploreApplication.instance!!, object : AdsCallback {
            override fun onCool(adsHandlerStatus: AdsHandlerStatus, coolView: AdLoader2?) { preloaded = adsHandlerStatus }
        })
        waitUntil { preloaded != null }
        assertEquals(AdsHandlerStatus.ADS_SHOW, preloaded)
        assertNotNull(net.adsCacheManager!!.coolCache)

        val (_, started) = tapStart()
        assertEquals(listOf(ExploreActivity::class.java.name, AdActivity::class.java.name), started)
        assertNull(net.adsCacheManager!!.coolCache)
    }

    @Test
    fun startWithoutCachedAdGoesHomeOnceAndCloseFinishes() {
        val (activity, started) = tapStart()
        assertEquals(listOf(ExploreActivity::class.java.name), started)
        activity.binding!!.retryButton.performClick() // within 20 s: ignored
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)

        val other = Robolectric.buildActivity(NotifServiceActivity::class.java).setup().get()
        other.binding!!.closeButton.performClick()
        assertTrue(other.isFinishing)
        assertNull(shadowOf(other).nextStartedActivity)
    }
}

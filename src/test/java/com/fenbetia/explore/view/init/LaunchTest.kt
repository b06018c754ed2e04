package com.fenbetia.explore.view.init

import com.fenbetia.explore.TestBackend
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.VPNConnectManager
import com.fenbetia.explore.toolbox.model.AdsPlace
import com.fenbetia.explore.view.ExploreActivity
import com.fenbetia.explore.waitUntil
import com.google.android.gms.ads.AdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val net = ExploreNet.getInstance()
    private val vpn = VPNConnectManager.getInstance()

    @Before
    fun setUp() {
        TestBackend.backend
        vpn.resetState()
    }

    /** Launches as the system does; returns GoActivity and the activities it started, in order. */
    private fun launch(): Pair<GoActivity, List<Class<*>>> {
        val start = Robolectric.buildActivity(StartTransferAction::class.java).setup().get()
        val next = shadowOf(start).nextStartedActivity
        assertEquals(GoActivity::class.java.name, next.component!!.className)
        assertTrue(start.isFinishing)
        val go = Robolectric.buildActivity(GoActivity::class.java, next).setup().get()
        waitUntil { go.adsLoaded && vpn.serverConfig != null }
        val started = generateSequence { shadowOf(go).nextStartedActivity }.map { Class.forName(it.component!!.className) }
        return go to started.toList().reversed()
    }

    @Test
    fun firstRunReachesTheBackendAndOpensTheWelcomeScreen() {
        val (go, started) = launch()
        assertEquals(listOf(NotifServiceActivity::class.java), started)
        assertTrue(go.isFinishing)
        val token = net.getString("BaseData", "KeyToken")
        assertEquals(TestBackend.backend.tokens[token], net.getLong("BaseData", "KeyOutTime"))
        assertEquals(60, net.adCountdownController!!.settings?.userQuotidianGreatestAdsDisplayFigure)
        assertEquals("interstitial", net.adListController!!.findAdForPlace(AdsPlace.I_COOL)?.adsCall)
        assertEquals("unit-i-cool", net.adListController!!.coolAdId)
        assertNotNull(net.adsCacheManager!!.coolCache)
        val store = net.vpnRepository!!
        assertEquals(listOf("us", "ca", "hk", "gb", "au"), store.records.map { it.designationEn })
        assertEquals("us", store.firstRecord?.designationEn)
        assertEquals(store.firstRecord?.noId.toString(), vpn.serverConfig?.hardwareId)
        assertTrue(vpn.serverConfig!!.connectionParam!!.contains("remote 127.0.0.1"))
    }

    @Test
    fun theTimeoutMovesOnOnceBeforeTheBackendAnswers() {
        val go = Robolectric.buildActivity(GoActivity::class.java).setup().get()
        go.timeoutTask.run() // as the handler runs it, before the chain's answers reach the main thread
        waitUntil { go.adsLoaded && vpn.serverConfig != null }
        val started = generateSequence { shadowOf(go).nextStartedActivity }.map { it.component!!.className }.toList().also { println("STARTED " + it) }
        assertEquals(listOf(NotifServiceActivity::class.java.name), started.toList())
    }

    @Test
    fun laterRunShowsThePreloadedCoolAdOverHome() {
        net.putBoolean("BaseData", "FastKey", false)
        val (_, started) = launch()
        assertEquals(listOf(ExploreActivity::class.java, AdActivity::class.java), started)
        assertNull(net.adsCacheManager!!.coolCache)
    }
}

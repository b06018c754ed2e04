package com.fenbetia.explore.view.init

import android.os.Looper
import com.fenbetia.explore.ExploreApplication
import com.fenbetia.explore.TestBackend
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.VPNConnectManager
import com.fenbetia.explore.waitUntil
import com.google.android.gms.ads.AdActivity
import ex.explore.openvpn.core.ConnectionStatus
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GoHotActivityTest {
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() {
        TestBackend.backend
        VPNConnectManager.getInstance().status = ConnectionStatus.LEVEL_NOTCONNECTED
    }

    @After
    fun tearDown() {
        VPNConnectManager.getInstance().status = ConnectionStatus.LEVEL_NOTCONNECTED
    }

    @Test
    fun backFromBackgroundShowsHotAd() {
        waitUntil { ExploreApplication.instance?.activityTracker != null }
        Thread.sleep(300)
        var done = false
        ExploreNet.getInstance().adListController!!.fetchAds { done = true }
        waitUntil { done }
        val screen = Robolectric.buildActivity(NotifServiceActivity::class.java).setup()
        screen.pause().stop()
        screen.restart().resume()
        val intent = shadowOf(screen.get()).nextStartedActivity
        assertEquals(GoHotActivity::class.java.name, intent.component!!.className)

        val hot = Robolectric.buildActivity(GoHotActivity::class.java, intent).setup().get()
        looper.idleFor(Duration.ofMillis(1900))
        assertFalse(hot.isFinishing)
        looper.idleFor(Duration.ofMillis(100))
        assertEquals(AdActivity::class.java.name, shadowOf(hot).nextStartedActivity?.component?.className)
        assertTrue(hot.isFinishing)
    }

    @Test
    fun closesWhileConnectingWithoutAdAndAtTheCap() {
        VPNConnectManager.getInstance().status = ConnectionStatus.LEVEL_START
        val connecting = Robolectric.buildActivity(GoHotActivity::class.java).setup().get()
        assertTrue(connecting.isFinishing)

        // no ad places fetched: I_HOT is refused 2 s after resume
        VPNConnectManager.getInstance().status = ConnectionStatus.LEVEL_NOTCONNECTED
        val refused = Robolectric.buildActivity(GoHotActivity::class.java).setup().get()
        looper.idleFor(Duration.ofMillis(1900))
        assertFalse(refused.isFinishing)
        looper.idleFor(Duration.ofMillis(100))
        assertTrue(refused.isFinishing)
        assertNull(shadowOf(refused).nextStartedActivity)
        assertNull(shadowOf(connecting).nextStartedActivity)

        // never resumed, so no ad request: the 5 s cap closes it
        val idle = Robolectric.buildActivity(GoHotActivity::class.java).create().start().get()
        looper.idleFor(Duration.ofMillis(4900))
        assertFalse(idle.isFinishing)
        looper.idleFor(Duration.ofMillis(100))
        assertTrue(idle.isFinishing)
    }
}

/*
 * Checks what LogServerModel posts to TestBackend from launchRecordLog, logAdEvent and logAdValue.
 * Each status lands in one scene. INSTALL_STATUS is posted as save_user, resent until one post is
 * accepted and then skipped. VPN statuses are posted as connect_event, each with a conMent group.
 * Posts run in a WebActivity's lifecycleScope, and entries are filtered by this device's id so
 * that other entries in backend.logs don't count.
 */
package com.fenbetia.explore.toolbox.model

import android.os.Looper
import androidx.lifecycle.lifecycleScope
import com.fenbetia.explore.TestBackend
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.ToolBox
import com.fenbetia.explore.toolbox.VPNConnectManager
import com.fenbetia.explore.view.h5.WebActivity
import com.fenbetia.explore.waitUntil
import com.google.android.gms.ads.AdValue
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LogServerModelTest {
    private val net = ExploreNet.getInstance()
    private val backend = TestBackend.backend
    private val model = net.logServerModel!!
    // read on the main thread first, so concurrent posts share one device id
    private val me = ToolBox.getUuid()
    /**
     * The activity is built only to lend its lifecycleScope to the posts.
     */
    private val scope = Robolectric.buildActivity(WebActivity::class.java).setup().get().lifecycleScope

    @After
    fun tearDown() {
        backend.tokenLifetimeMs = 60 * 60 * 1000L
    }

    private fun mine(scene: String) = backend.logs.filter { it["macId"] == me && it["scene"] == scene }

    @Test
    fun installStatusIsSentUntilTheBackendAcceptsIt() {
        // tokens issued now expire at once, so this post is refused
        backend.tokenLifetimeMs = 0L
        // A zero lifetime makes the token expired as soon as it is issued, so the backend refuses
        // this post. Waiting for the token request is enough to know the post is under way.
        val issued = backend.tokens.size
        model.launchRecordLog(scope, "INSTALL_STATUS")
        waitUntil { backend.tokens.size > issued }
        backend.tokenLifetimeMs = 60 * 60 * 1000L
        // a later post, sent once the refused one is on its way, marks when its reply is in
        model.launchRecordLog(scope, "VPN_OFF")
        waitUntil { mine("connect_event").isNotEmpty() }
        // The refused post logged nothing and left Install false.
        assertTrue(mine("save_user").isEmpty())
        assertFalse(net.getBoolean("BaseData", "Install", false))
        model.launchRecordLog(scope, "INSTALL_STATUS")
        // Install in BaseData turns true once a save_user post is accepted.
        waitUntil { net.getBoolean("BaseData", "Install", false) }
        assertEquals(net.getAppKey(), mine("save_user").single()["applicationKey"])
        // With Install set, this INSTALL_STATUS is skipped; the VPN_ON post after it serves as the
        // marker.
        model.launchRecordLog(scope, "INSTALL_STATUS")
        model.launchRecordLog(scope, "VPN_ON")
        waitUntil { mine("connect_event").size == 2 }
        // a skipped install post would have arrived by now
        Thread.sleep(300)
        // Idling the main looper runs the callbacks the posts queued before the count is taken.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, mine("save_user").size)
    }

    @Test
    fun vpnStatusesCarryTheirConMentGroup() {
        val groups = mapOf(
            "VPN_ON" to "1", "VPN_P_CANCEL" to "2", "VPN_CANCEL" to "2", "VPN_OFF" to "2",
            "VPN_OUT_TIME" to "3", "VPN_CONFIG_FAIL" to "3", "VPN_NON_NETWORK" to "3"
        )
        // The groups are 1 for VPN_ON, 2 for the cancels and VPN_OFF, and 3 for the failures;
        // crashReason echoes the status.
        groups.keys.forEach { model.launchRecordLog(scope, it) }
        waitUntil { mine("connect_event").size == groups.size }
        assertEquals(groups, mine("connect_event").associate { it["crashReason"] to it["conMent"] })
    }

    @Test
    fun adEventAndAdValueReachTheBackend() {
        var ready = false
        // The ad value carries the server's host and country, and the event carries its ad type,
        // so the ad list and a fresh server config are loaded first.
        net.adListController!!.fetchAds { ready = true }
        VPNConnectManager.getInstance().resetState()
        net.vpnRepository!!.fetchRecords { VPNConnectManager.getInstance().fetchServerConfig() }
        waitUntil { ready && VPNConnectManager.getInstance().serverConfig != null }
        model.logAdEvent("ad_show", "unit-i-success", AdsPlace.I_SUCCESS)
        // Precision type 2 and 2500 micros reach the backend unscaled, as exactitudeClass and
        // publicityValues.
        model.logAdValue(AdValue(2, "USD", 2500L), "unit-i-success", "3")
        waitUntil { mine("ad_show").isNotEmpty() && backend.adValues.any { it["hardWareId"] == me } }
        val event = mine("ad_show").single()
        // An I_SUCCESS event is sent as interstitial with arrange 1.
        assertEquals(listOf("unit-i-success", "interstitial", "1"), listOf(event["adsId"], event["adsCall"], event["arrange"]))
        val value = backend.adValues.single { it["hardWareId"] == me }
        assertEquals(
            mapOf("numer" to "127.0.0.1", "advertiseId" to "unit-i-success", "posterType" to "3", "goods" to "USD",
                "exactitudeClass" to "2", "publicityValues" to "2500", "country" to "us", "softwareKey" to net.getAppKey()),
            value.filterKeys { it != "hardWareId" && it != "ameliorate" }
        )
    }
}

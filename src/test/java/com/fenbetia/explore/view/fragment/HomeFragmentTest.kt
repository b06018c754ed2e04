/*
 * Runs ExploreActivity's home screen against TestBackend and follows the connect flow end to end.
 * Clicks and broadcasts start or stop a VPN through VPNConnectManager. Each outcome opens
 * ExploreActivity again as a result or fail page and logs a status at the backend. setUp loads the
 * ad list and the server list before the activity is built, because the home screen shows the
 * selected server and an ad from them. tearDown stops any VPN and restores the backend's VPN port.
 */
package com.fenbetia.explore.view.fragment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.fenbetia.explore.R
import com.fenbetia.explore.TestBackend
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.VPNConnectManager
import com.fenbetia.explore.toolbox.datas.Record
import com.fenbetia.explore.view.ExploreActivity
import com.fenbetia.explore.waitUntil
import com.google.android.gms.ads.AdActivity
import ex.explore.openvpn.core.ConnectionStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private val backend = TestBackend.backend
    private val manager = VPNConnectManager.getInstance()
    private val store get() = ExploreNet.getInstance().vpnRepository!!
    private val vpnPort = backend.vpnPort
    private lateinit var act: ExploreActivity
    private var mark = 0

    @Before
    fun setUp() {
        // The manager is shared across tests, so its status, timers and cached config are reset
        // before the activity is built.
        manager.status = ConnectionStatus.LEVEL_NOTCONNECTED
        manager.cancelTimeout()
        manager.stopDurationTimer()
        manager.resetState()
        var ready = 0
        ExploreNet.getInstance().adListController!!.fetchAds { ready++ }
        store.fetchRecords { ready++ }
        waitUntil { ready == 2 }
        // A null prepare result means VPN permission is already granted, so connecting starts
        // without a permission screen.
        ShadowVpnService.setPrepareResult(null)
        // mark separates this test's backend logs from earlier ones.
        mark = backend.logs.size
        act = Robolectric.buildActivity(ExploreActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        // Stops any VPN left running, lets the stop be handled, and restores the port a test may
        // have changed.
        act.sendBroadcast(Intent("ex.explore.openvpn.VPN_Stop"))
        shadowOf(Looper.getMainLooper()).idle()
        backend.vpnPort = vpnPort
    }

    // Waits until ExploreActivity of this type was opened and the status was logged at the backend; returns all started
    private fun expect(type: String, status: String, check: (Intent) -> Boolean): List<Intent> {
        val started = mutableListOf<Intent>()
        waitUntil {
            // Drains every activity started so far, since the page wanted may come after others
            // such as the ad activity.
            while (true) started += shadowOf(act).nextStartedActivity ?: break
            started.any { it.component?.className == ExploreActivity::class.java.name && it.getStringExtra("type") == type && check(it) } &&
                backend.logs.drop(mark).any { it["crashReason"] == status }
        }
        // Moving mark past the matched log makes the next expect see only newer logs.
        mark = backend.logs.size
        return started
    }

    @Test
    fun homeShowsSelectedServerAndAdAndOpensPages() {
        assertEquals("United States", act.findViewById<TextView>(R.id.vpn_name).text.toString())
        assertNotNull(act.findViewById<ImageView>(R.id.flag).drawable)
        // Each of these clicks reopens ExploreActivity with a type extra naming the page.
        for ((id, type) in listOf(R.id.menu to "menu", R.id.maps to "maps", R.id.bg_location to "service")) {
            act.findViewById<View>(id).performClick()
            val next = shadowOf(act).nextStartedActivity
            assertEquals(ExploreActivity::class.java.name to type, next.component?.className to next.getStringExtra("type"))
        }
        val ad = act.findViewById<FrameLayout>(R.id.ad_container)
        // The ad view fills only after the ad arrives, so the test waits for its title.
        waitUntil { ad.findViewById<TextView>(R.id.ad_title)?.text?.isNotEmpty() == true }
        assertEquals(View.VISIBLE, ad.visibility)
    }

    @Test
    fun connectShowsSuccessResultAndDisconnectShowsReport() {
        act.findViewById<View>(R.id.connect_start).performClick()
        // Connecting ends on the success page with VPN_ON logged, and an AdActivity is started
        // along the way.
        val seen = expect("result", "VPN_ON") { it.getBooleanExtra("isSuccess", false) }
        assertTrue(seen.any { it.component?.className == AdActivity::class.java.name })
        assertEquals(ConnectionStatus.LEVEL_CONNECTED, manager.status)
        assertEquals(act.getString(R.string.connect_success), act.findViewById<TextView>(R.id.connect_status_txt).text.toString())
        assertEquals("1", backend.logs.last { it["crashReason"] == "VPN_ON" }["panelPointNum"])
        // A second rise in bytesIn shows that the traffic counters keep updating.
        waitUntil { manager.bytesIn > 0 && manager.bytesOut > 0 }
        val bytesIn = manager.bytesIn
        waitUntil { manager.bytesIn > bytesIn }
        // The same button disconnects and opens the result page with isSuccess false.
        act.findViewById<View>(R.id.connect_start).performClick()
        expect("result", "VPN_OFF") { !it.getBooleanExtra("isSuccess", true) }
        assertEquals(ConnectionStatus.LEVEL_NOTCONNECTED, manager.status)
    }

    @Test
    fun vpnChangerSelectsRecordAndConnectsToIt() {
        val canada = store.records.first { it.designationEn == "ca" }
        // VPN_Changer carries the chosen Record; the home screen selects it, shows its name and
        // connects with its config.
        act.sendBroadcast(Intent("ex.explore.openvpn.VPN_Changer").putExtra("Record", canada))
        expect("result", "VPN_ON") { it.getBooleanExtra("isSuccess", false) }
        assertEquals(canada, store.firstRecord)
        assertEquals("Canada", act.findViewById<TextView>(R.id.vpn_name).text.toString())
        assertEquals(2L to "Canada", manager.serverConfig?.timeId to manager.profile?.mName)
        act.sendBroadcast(Intent("ex.explore.openvpn.VPN_Stop"))
        expect("result", "VPN_OFF") { !it.getBooleanExtra("isSuccess", true) }
        assertEquals(ConnectionStatus.LEVEL_NOTCONNECTED, manager.status)
    }

    @Test
    fun connectFailuresOpenFailScreenVariants() {
        val button = act.findViewById<View>(R.id.connect_start)
        // A non-null prepare result starts the permission activity; cancelling it gives fail page
        // 2 and VPN_P_CANCEL.
        ShadowVpnService.setPrepareResult(Intent("android.net.VpnService"))
        button.performClick()
        shadowOf(act).receiveResult(shadowOf(act).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        expect("fail", "VPN_P_CANCEL") { it.getIntExtra("isFail", -1) == 2 }
        ShadowVpnService.setPrepareResult(null)
        val us = store.firstRecord
        // a server the backend has no config for
        store.firstRecord = Record(noId = 99, designationEn = "us")
        button.performClick()
        // No config for record 99 gives fail page 1 and VPN_CONFIG_FAIL.
        expect("fail", "VPN_CONFIG_FAIL") { it.getIntExtra("isFail", -1) == 1 }
        store.firstRecord = us
        // a VPN server that doesn't answer
        backend.vpnPort = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        button.performClick()
        expect("fail", "VPN_OUT_TIME") { it.getIntExtra("isFail", -1) == 0 }
        assertEquals(ConnectionStatus.LEVEL_NOTCONNECTED, manager.status)
    }
}

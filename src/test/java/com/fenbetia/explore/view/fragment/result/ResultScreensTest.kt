/*
 * Opens ExploreActivity as a result or fail page and checks its views, its live updates and its
 * exits. The result page reads VPNConnectManager's byte counts and duration and listens for the
 * byte and duration broadcasts sent here. The isSuccess extra picks between a live report that
 * ends with an exit ad and a frozen snapshot that ends without one. On the fail page, the isFail
 * extra picks the title, text and buttons, and the buttons broadcast either a restart or VPN_PRE.
 */
package com.fenbetia.explore.view.fragment.result

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenbetia.explore.R
import com.fenbetia.explore.TestBackend
import com.fenbetia.explore.cacheInterstitial
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.VPNConnectManager
import com.fenbetia.explore.toolbox.datas.LocationNames
import com.fenbetia.explore.toolbox.datas.Record
import com.fenbetia.explore.view.ExploreActivity
import com.google.android.gms.ads.AdActivity
import ex.explore.openvpn.core.ConnectionStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The result and failure screens, opened as the app opens them. */
@RunWith(RobolectricTestRunner::class)
class ResultScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val vpn get() = VPNConnectManager.getInstance()
    /**
     * The byte-update action, also used to check that the receiver is gone after destroy.
     */
    private val bytes = "ex.explore.openvpn.VPN_Update_Byte"

    @Before
    fun reset() {
        TestBackend.backend
        vpn.status = ConnectionStatus.LEVEL_NOTCONNECTED
        // The manager is shared, so its counters are zeroed before each page reads them.
        vpn.bytesIn = 0; vpn.bytesOut = 0; vpn.durationMillis = 0
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * last holds the newest page's controller, so a test can take that page through its lifecycle.
     */
    private var last: ActivityController<ExploreActivity>? = null

    private fun open(type: String, extra: Intent.() -> Unit = {}): ExploreActivity =
        Robolectric.buildActivity(ExploreActivity::class.java, Intent(app, ExploreActivity::class.java).putExtra("type", type).apply(extra))
            .also { last = it }.setup().get().also { idle() }

    private fun ExploreActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun ExploreActivity.image(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId
    private fun ExploreActivity.traffic() = listOf(text(R.id.down_value) + " " + text(R.id.down_unit), text(R.id.up_value) + " " + text(R.id.up_unit))
    /**
     * The byte extras default to zero, and idle lets the page handle the broadcast before the
     * assertions.
     */
    private fun send(action: String, inB: Long = 0, outB: Long = 0) {
        app.sendBroadcast(Intent(action).putExtra("inBytes", inB).putExtra("outBytes", outB)); idle()
    }

    @Test
    fun successShowsLiveReportAndBackShowsExitAd() {
        // The selected record gives the page its name and flag; the IP text shown is not the
        // record's siteIp as it stands.
        ExploreNet.getInstance().vpnRepository!!.firstRecord = Record(designationEn = "ca", locationNames = LocationNames("Canada"), siteIp = "127.0.0.3")
        cacheInterstitial()
        val a = open("result") { putExtra("isSuccess", true) }
        assertEquals(R.drawable.statistic_state_success, a.image(R.id.connect_status))
        assertEquals(R.drawable.next_btn_success, a.image(R.id.img_confirm))
        assertEquals(a.getString(R.string.square_connection_succeeded), a.text(R.id.connect_status_txt))
        assertEquals("Canada", a.text(R.id.vpn_name))
        assertEquals("IP203.0.113.2", a.text(R.id.vpn_ip))
        assertTrue(a.findViewById<ImageView>(R.id.flag).drawable != null)
        // 1536 B is 1.5 kB and 3 shl 20 B is 3.0 MB: the units step by 1024.
        send(bytes, 1536, 3L shl 20)
        assertEquals(listOf("1.5 kB", "3.0 MB"), a.traffic())
        // The duration is read from the manager when the duration broadcast arrives, so 65,000 ms
        // shows as 00:01:05.
        vpn.durationMillis = 65_000
        send("ex.explore.openvpn.VPN_Update_Time_Duration")
        assertEquals("00:01:05", a.text(R.id.duration_value))
        // Back on a success page starts the exit ad and finishes the page.
        a.findViewById<View>(R.id.back).performClick(); idle()
        assertTrue(a.isFinishing)
        assertEquals(AdActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // the live updates stop with the screen
        last!!.pause().stop().destroy()
        assertTrue(shadowOf(app).registeredReceivers.none { it.intentFilter.hasAction(bytes) })
    }

    @Test
    fun trafficUnitsThroughTheBroadcast() {
        val a = open("result")
        // Units step by 1024 and stop at GB: 1023 stays in bytes with no decimal, and 2^41 bytes
        // shows as 2048.0 GB.
        for ((n, shown) in listOf(0L to "0 B", 1023L to "1023 B", 1536L to "1.5 kB", (5L shl 20) to "5.0 MB", (3L shl 30) to "3.0 GB", (1L shl 41) to "2048.0 GB")) {
            send(bytes, n, n)
            assertEquals(listOf(shown, shown), a.traffic())
        }
    }

    @Test
    fun disconnectedShowsSnapshotAndBackFinishesWithoutAd() {
        // A disconnected page shows the counters as they were on opening, 2048 B as 2.0 kB and
        // 3,723,000 ms as 01:02:03, and ignores byte broadcasts.
        vpn.bytesIn = 2048; vpn.bytesOut = 512; vpn.durationMillis = 3_723_000
        cacheInterstitial()
        val a = open("result") { putExtra("isSuccess", false) }
        assertEquals(R.drawable.statistic_state_failure, a.image(R.id.connect_status))
        assertEquals(a.getString(R.string.square_connection_failed), a.text(R.id.connect_status_txt))
        assertEquals("01:02:03", a.text(R.id.duration_value))
        send(bytes, 9, 9)
        assertEquals(listOf("2.0 kB", "512 B"), a.traffic())
        a.onBackPressedDispatcher.onBackPressed(); idle()
        assertTrue(a.isFinishing)
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun failVariantsTextsButtonsAndBroadcasts() {
        // Fail pages 0 and 1 offer restart and server change; page 2, the permission cancel,
        // offers to_pro.
        for ((variant, title, content) in listOf(
            Triple(0, R.string.top_up_code_single, R.string.top_up_f_content_empty),
            Triple(1, R.string.top_up_code_too, R.string.top_up_f_content_empty),
            Triple(2, R.string.top_up_code_single, R.string.top_up_connect_two))) {
            val a = open("fail") { putExtra("isFail", variant) }
            val retry = variant != 2
            assertEquals(a.getString(title), a.text(R.id.title))
            assertEquals(a.getString(content), a.text(R.id.content))
            assertEquals(listOf(retry, retry, !retry), listOf(R.id.changer, R.id.restart, R.id.to_pro).map { a.findViewById<View>(it).visibility == View.VISIBLE })
            // restart broadcasts VPN_RESTART and to_pro broadcasts VPN_PRE, and either one
            // finishes the page.
            a.findViewById<View>(if (retry) R.id.restart else R.id.to_pro).performClick()
            assertEquals("ex.explore.openvpn." + if (retry) "VPN_RESTART" else "VPN_PRE", shadowOf(app).broadcastIntents.last().action)
            assertTrue(a.isFinishing)
        }
    }

    @Test
    fun failHelpOpensServerListAndBackFinishes() {
        val a = open("fail")
        // changer opens the server list and finishes the page; the back press and the back button
        // both finish it too.
        a.findViewById<View>(R.id.changer).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ExploreActivity::class.java.name, next.component!!.className)
        assertEquals("service", next.getStringExtra("type"))
        assertTrue(a.isFinishing)
        val b = open("fail") { putExtra("isFail", 2) }
        b.onBackPressedDispatcher.onBackPressed()
        assertTrue(b.isFinishing)
        val c = open("fail")
        c.findViewById<View>(R.id.back).performClick()
        assertTrue(c.isFinishing)
    }
}

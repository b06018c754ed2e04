/*
 * Opens ExploreActivity with each page type and checks the page's views, the activities it starts
 * and the broadcasts it sends. The open helper builds the activity from an intent carrying the
 * type. idle runs queued main-thread work after each step, so clicks and broadcasts take effect
 * before the assertions. Server tests fetch the list into vpnRepository first, since the services
 * page draws on it. Before each test TestBackend.backend is read and the VPN status is set to not
 * connected, so pages that branch on the connection start alike.
 */
package com.fenbetia.explore.view.fragment

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenbetia.explore.R
import com.fenbetia.explore.TestBackend
import com.fenbetia.explore.cacheInterstitial
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.VPNConnectManager
import com.fenbetia.explore.toolbox.datas.Record
import com.fenbetia.explore.view.ExploreActivity
import com.fenbetia.explore.view.h5.WebActivity
import com.fenbetia.explore.waitUntil
import com.google.android.gms.ads.AdActivity
import dialog.EmptyListDialog
import dialog.ServerSwitchDialog
import ex.explore.openvpn.core.ConnectionStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The servers, menu, about and IP map screens, opened as the app opens them. */
@RunWith(RobolectricTestRunner::class)
class PagesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val net get() = ExploreNet.getInstance()

    @Before
    fun reset() {
        TestBackend.backend
        VPNConnectManager.getInstance().status = ConnectionStatus.LEVEL_NOTCONNECTED
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(type: String, extra: Intent.() -> Unit = {}): ExploreActivity =
        Robolectric.buildActivity(ExploreActivity::class.java, Intent(app, ExploreActivity::class.java).putExtra("type", type).apply(extra))
            .setup().get().also { idle() }

    private fun ExploreActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * click idles after the click and returns the next started activity, or null when none was
     * started.
     */
    private fun ExploreActivity.click(id: Int): Intent? { findViewById<View>(id).performClick(); idle(); return shadowOf(this).nextStartedActivity }
    /**
     * texts joins the text of every TextView under a view, one per line, so a page's copy can be
     * checked.
     */
    private fun View.texts(): String = if (this is ViewGroup) (0 until childCount).joinToString("\n") { getChildAt(it).texts() } else (this as? TextView)?.text?.toString() ?: ""
    /**
     * names pairs an intent's target class with its page type, or with loadUrl for web pages.
     */
    private fun Intent.names() = listOf(component?.className, getStringExtra("type") ?: getStringExtra("loadUrl"))

    private fun fetchServers(): List<Record> {
        var done = false
        net.vpnRepository!!.fetchRecords { done = true }
        waitUntil { done }
        return net.vpnRepository!!.records
    }

    @Test
    fun serversListCurrentFirstAndPickSendsChanger() {
        val records = fetchServers()
        // The current server is listed first with its check shown; the other rows keep the check
        // hidden.
        net.vpnRepository!!.firstRecord = records.first { it.designationEn == "hk" }
        val a = open("service")
        val rv = a.findViewById<RecyclerView>(R.id.list_view)
        assertEquals(records.size, rv.adapter!!.itemCount)
        val (hk, us) = listOf(rv.getChildAt(0), rv.getChildAt(1))
        assertEquals(listOf("Hong Kong", "United States"), listOf(hk, us).map { it.findViewById<TextView>(R.id.vpn_name).text.toString() })
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(hk, us).map { it.findViewById<View>(R.id.check).visibility })
        assertNotNull(hk.findViewById<ImageView>(R.id.flag).drawable)
        // Picking another server broadcasts FINISH_ACTIVITY, then VPN_Changer with the Record, and
        // finishes the list.
        us.performClick(); idle()
        val sent = shadowOf(app).broadcastIntents.takeLast(2)
        assertEquals(listOf("ex.explore.openvpn.FINISH_ACTIVITY", "ex.explore.openvpn.VPN_Changer"), sent.map { it.action })
        assertEquals(records.first { it.designationEn == "us" }, sent[1].getSerializableExtra("Record"))
        assertTrue(a.isFinishing)
    }

    @Test
    fun serversActionOpensTestDialogOrDisconnectConfirm() {
        fetchServers()
        val a = open("service")
        // When not connected, the test button shows an EmptyListDialog. Two seconds of looper time
        // later the dialog has closed, the list is loaded and the rows show their IP.
        a.click(R.id.bg_test_ss)
        val test = ShadowDialog.getLatestDialog()
        assertTrue(test is EmptyListDialog && test.isShowing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(test.isShowing)
        assertTrue(net.vpnRepository!!.loaded)
        assertEquals(View.VISIBLE, a.findViewById<RecyclerView>(R.id.list_view).getChildAt(0).findViewById<View>(R.id.vpn_ip).visibility)
        // When connected, the button asks first; confirming sends VPN_Stop and then shows the test
        // dialog.
        VPNConnectManager.getInstance().status = ConnectionStatus.LEVEL_CONNECTED
        a.click(R.id.bg_test_ss)
        val confirm = ShadowDialog.getLatestDialog()
        assertTrue(confirm is ServerSwitchDialog)
        confirm.findViewById<View>(R.id.sure).performClick(); idle()
        assertEquals("ex.explore.openvpn.VPN_Stop", shadowOf(app).broadcastIntents.last().action)
        assertTrue(ShadowDialog.getLatestDialog() is EmptyListDialog)
    }

    @Test
    fun serversBackShowsHomeAdUnlessOpenedFromMenu() {
        fetchServers()
        cacheInterstitial()
        // Opened from the menu, the list shows the test dialog at once, and back finishes it with
        // no ad.
        val m = open("service") { putExtra("isMenuEntry", true) }
        assertTrue(ShadowDialog.getLatestDialog() is EmptyListDialog)
        m.onBackPressedDispatcher.onBackPressed(); idle()
        assertTrue(m.isFinishing)
        assertNull(shadowOf(m).nextStartedActivity)
        // Opened any other way, back finishes the list and starts the cached interstitial.
        val s = open("service")
        s.onBackPressedDispatcher.onBackPressed(); idle()
        assertTrue(s.isFinishing)
        assertEquals(AdActivity::class.java.name, shadowOf(s).nextStartedActivity.component!!.className)
    }

    @Test
    fun menuOpensPagesAndClosesOnFinishBroadcast() {
        val a = open("menu")
        val explore = ExploreActivity::class.java.name
        val web = WebActivity::class.java.name
        // The list is opened flagged as a menu entry, so its back press skips the ad.
        val service = a.click(R.id.bg_location)!!
        assertEquals(listOf(explore, "service"), service.names())
        assertTrue(service.getBooleanExtra("isMenuEntry", false))
        // The privacy policy and support buttons open WebActivity with the page address in
        // loadUrl.
        assertEquals(listOf(web, "https://app-site.example/PrivacyPolicy.html"), a.click(R.id.bg_pp)!!.names())
        assertEquals(listOf(web, "https://app-site.example"), a.click(R.id.bg_support)!!.names())
        // Sharing wraps an ACTION_SEND intent in a chooser, and its text ends with the app's
        // package id.
        val share = a.click(R.id.bg_s_e)!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val send = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=" + app.packageName))
        assertEquals(listOf(explore, "about"), a.click(R.id.bg_about)!!.names())
        assertFalse(a.isFinishing)
        // The menu finishes on a FINISH_ACTIVITY broadcast, the one the server list sends when a
        // server is picked.
        app.sendBroadcast(Intent("ex.explore.openvpn.FINISH_ACTIVITY")); idle()
        assertTrue(a.isFinishing)
    }

    @Test
    fun menuCloseShowsHomeAd() {
        cacheInterstitial()
        val a = open("menu")
        // Close shows the cached interstitial and finishes the menu.
        assertEquals(AdActivity::class.java.name, a.click(R.id.close)!!.component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun aboutShowsPageAndCloseFinishes() {
        val a = open("about")
        assertTrue(a.window.decorView.texts().contains(a.getString(R.string.app_about_text)))
        // The about page's close button starts nothing and finishes the page.
        assertNull(a.click(R.id.close))
        assertTrue(a.isFinishing)
    }

    @Test
    fun mapShowsIpInfoRefreshesAndBackFinishes() {
        val a = open("maps")
        // The IP info arrives asynchronously; a filled title marks its arrival.
        waitUntil { a.text(R.id.title).isNotEmpty() }
        assertTrue(a.text(R.id.loaction_lat).endsWith("40.7128"))
        assertTrue(a.text(R.id.loaction_lng).endsWith("-74.0060"))
        assertNotNull(a.findViewById<ImageView>(R.id.flag).drawable)
        assertEquals(listOf("United States", "IP203.0.113.1", "United States", "North America", "Manhattan", "10001", "America/New_York", "New York"),
            listOf(R.id.title, R.id.vpn_ip, R.id.country_value, R.id.continent_value, R.id.region_value, R.id.postal_value, R.id.timezone_value, R.id.city_value).map { a.text(it) })
        // The map web view is centred on the reported coordinates at zoom 11.
        assertEquals("https://www.google.com/maps/@40.7128,-74.0060,11z", shadowOf(a.findViewById<WebView>(R.id.location_web)).lastLoadedUrl)
        // Emptying the title lets the test see the refresh fill it again.
        a.findViewById<TextView>(R.id.title).text = ""
        a.click(R.id.refresh_data)
        waitUntil { a.text(R.id.title) == "United States" }
        // Back on the map page finishes it with no ad.
        a.onBackPressedDispatcher.onBackPressed(); idle()
        assertTrue(a.isFinishing)
        assertNull(shadowOf(a).nextStartedActivity)
    }
}

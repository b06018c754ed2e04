/*
 * Robolectric tests of the ad cache manager and AdDisplayController. They cover daily show and
 * click limits, the two cached interstitial slots and their one-hour expiry, refusal of duplicate
 * loads, the live-load timeout that falls back to a cached ad, and show, click and dismiss
 * reporting. Ad places come from the shared test backend, whose stored answer fetchAds may edit
 * for one fetch. Rec records every status reported, so tests compare the full callback sequence.
 */
package app.ads2

import android.content.Context
import android.os.Looper
import android.view.View
import backend.Backend
import com.fenbetia.explore.ExploreApplication
import com.fenbetia.explore.TestBackend
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.ToolBox
import com.fenbetia.explore.toolbox.VPNConnectManager
import com.fenbetia.explore.toolbox.model.AdsPlace
import com.fenbetia.explore.view.component.ad.AdsHandlerStatus
import com.fenbetia.explore.view.component.ad.AdsHandlerStatus.*
import com.fenbetia.explore.view.init.NotifServiceActivity
import com.fenbetia.explore.waitUntil
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.LoadAdError
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import ex.explore.openvpn.core.ConnectionStatus
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsCacheManagerTest {
    /**
     * Each access calls getInstance() again rather than holding one instance.
     */
    private val net get() = ExploreNet.getInstance()
    private val cm get() = net.adsCacheManager!!
    private val app get() = ExploreApplication.instance!!

    private class Rec : AdsCallback {
        val got = mutableListOf<AdsHandlerStatus>()
        var ad: AdLoader2? = null
        override fun onCool(adsHandlerStatus: AdsHandlerStatus, coolView: AdLoader2?) {
            got += adsHandlerStatus
            // Keeps the last non-null ad, so a later status without an ad doesn't clear it.
            if (coolView != null) ad = coolView
        }
    }

    @Before
    fun setUp() {
        // Touching the lazy backend starts it before any fetch, and the VPN starts each test as
        // not connected.
        TestBackend.backend
        VPNConnectManager.getInstance().status = ConnectionStatus.LEVEL_NOTCONNECTED
    }

    /** Fetches the ad places from the backend, whose answer [edit] may change for this fetch only. */
    private fun fetchAds(edit: (JsonArray) -> Unit = {}) {
        @Suppress("UNCHECKED_CAST")
        val data = Backend::class.java.getDeclaredField("data").apply { isAccessible = true }.get(TestBackend.backend) as HashMap<String, JsonElement>
        val saved = data["ads"]!!
        // The edit works on a deep copy, so the saved array stays untouched.
        data["ads"] = saved.deepCopy().asJsonArray.also(edit)
        try {
            var done = false
            net.adListController!!.fetchAds { done = true }
            waitUntil { done }
        } finally {
            data["ads"] = saved
        }
        // Every fetch must leave an I_COOL place, which the cache tests rely on.
        assertNotNull(net.adListController!!.findAdForPlace(AdsPlace.I_COOL))
    }

    /** A connected-state load fills coolConnectedCache and then tops up coolCache. */
    private fun fillCaches() {
        fetchAds()
        cm.cacheCool(app, true, AdsPlace.I_SUCCESS, null)
        waitUntil { cm.coolConnectedCache != null && cm.coolCache != null }
    }

    @Test
    fun remoteEnableAndPerPlaceAndDailyLimits() {
        assertFalse(cm.isAllowedToShow(AdsPlace.I_COOL)) // no config yet
        fetchAds { ads ->
            ads.map { it.asJsonObject }.forEach {
                when (it.get("placeId").asInt) {
                    // I_DIS is turned off, I_COOL gets a daily click limit of 2, and I_HOT loses
                    // both limits so that the default applies.
                    AdsPlace.I_DIS.value -> it.addProperty("enabled", 0)
                    AdsPlace.I_COOL.value -> it.addProperty("dailyClickLimit", 2)
                    AdsPlace.I_HOT.value -> { it.remove("dailyClickLimit"); it.remove("dailyShowLimit") }
                }
            }
        }
        assertFalse(cm.isAllowedToShow(AdsPlace.I_DIS))
        // the place's own limit from config
        cm.recordEvent(AdsPlace.I_COOL, true)
        assertTrue(cm.isAllowedToShow(AdsPlace.I_COOL))
        cm.recordEvent(AdsPlace.I_COOL, true)
        assertFalse(cm.isAllowedToShow(AdsPlace.I_COOL))
        // no limits in config: 5 per place
        repeat(4) { cm.recordEvent(AdsPlace.I_HOT, false) }
        assertTrue(cm.isAllowedToShow(AdsPlace.I_HOT))
        cm.recordEvent(AdsPlace.I_HOT, false)
        assertFalse(cm.isAllowedToShow(AdsPlace.I_HOT))
        // no region config: 60 shows a day across all places, even for a place with none of its own
        net.putAdInt("${AdsPlace.I_SUCCESS.value}-s", 54)
        assertTrue(cm.isAllowedToShow(AdsPlace.I_HOME))
        cm.recordEvent(AdsPlace.I_RESULT_BACK, false)
        assertFalse(cm.isAllowedToShow(AdsPlace.I_HOME))
        // counts are kept under today's date
        val prefs = app.getSharedPreferences("ADData", Context.MODE_PRIVATE)
        // putAdInt and getAdInt keys omit the date, which the stored key carries as its prefix.
        assertEquals(5, prefs.getInt("${ToolBox.getToday()}-${AdsPlace.I_HOT.value}-s", 0))
    }

    @Test
    fun pickCachedAdPerPlaceAndHourExpiry() {
        fillCaches()
        val connected = cm.coolConnectedCache!!
        val cool = cm.coolCache!!
        val d = AdDisplayController(cm)
        // I_COOL takes coolCache and leaves usingCache false; the other four places take
        // coolConnectedCache and set usingCache; I_SUCCESS gets nothing.
        assertSame(cool, d.pickCachedAd(true, AdsPlace.I_COOL))
        assertFalse(d.usingCache)
        for (p in listOf(AdsPlace.I_HOT, AdsPlace.I_DIS, AdsPlace.I_HOME, AdsPlace.I_RESULT_BACK)) {
            assertSame(connected, d.pickCachedAd(false, p))
            assertTrue(d.usingCache)
        }
        assertNull(d.pickCachedAd(true, AdsPlace.I_SUCCESS))
        assertFalse(d.usingCache)

        // an hour-old entry goes, a younger one stays
        val loadTime = AdLoader2::class.java.getDeclaredField("loadTime").apply { isAccessible = true }
        // loadTime is private, so the entries are backdated by reflection.
        loadTime.setLong(cool, System.currentTimeMillis() - 3600_000)
        loadTime.setLong(connected, System.currentTimeMillis() - 3590_000)
        cm.clearExpiredCache(false)
        assertNull(cm.coolCache)
        assertSame(connected, cm.coolConnectedCache)
        // With coolCache gone, I_COOL gets nothing, even though coolConnectedCache is still
        // filled.
        assertNull(d.pickCachedAd(false, AdsPlace.I_COOL))
        cm.coolConnectedCache = null
        cm.coolCache = cool
        // With only coolCache filled, I_HOT falls back to it, and usingCache stays false because
        // the ad came from coolCache.
        assertSame(cool, d.pickCachedAd(false, AdsPlace.I_HOT))
        assertFalse(d.usingCache)
    }

    @Test
    fun loadCacheRefusesAnIdInFlightAndAFullSlot() {
        fetchAds()
        val first = Rec()
        val second = Rec()
        cm.cacheCool(app, false, AdsPlace.I_COOL, first)
        // A second request for the same id while the first is still loading fails at once with
        // ADS_FAIL.
        cm.cacheCool(app, false, AdsPlace.I_COOL, second)
        assertEquals(listOf(ADS_FAIL), second.got)
        waitUntil { cm.coolCache != null }
        val cached = cm.coolCache
        val third = Rec()
        // With the slot full, a third request also answers ADS_FAIL, and the cached ad is kept.
        cm.cacheCool(app, false, AdsPlace.I_COOL, third)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(ADS_FAIL), third.got)
        assertSame(cached, cm.coolCache)
    }

    @Test
    fun showTimeoutFallsBackToCacheAndKeepsTheLateAd() {
        fillCaches()
        val connected = cm.coolConnectedCache
        val cool = cm.coolCache
        val rec = Rec()
        cm.showCool(app, true, AdsPlace.I_SUCCESS, rec) // I_SUCCESS never picks a cached ad: live load, 10 s timeout
        assertTrue(rec.got.isEmpty())
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10)) // the timeout is due before the load answers
        shadowOf(Looper.getMainLooper()).idle()
        // The timeout answers ADS_SHOW with the connected cached ad; the live load's later ad
        // refills coolConnectedCache with a new object, and coolCache is untouched.
        assertEquals(listOf(ADS_SHOW), rec.got)
        assertSame(connected, rec.ad)
        assertNotNull(cm.coolConnectedCache)
        assertNotSame(connected, cm.coolConnectedCache)
        assertSame(cool, cm.coolCache)
    }

    @Test
    fun aLiveLoadAnswersItsRequestOnce() {
        fillCaches()
        val rec = Rec()
        val d = AdDisplayController(cm).apply { showListener = rec }
        // timer is private; setting it by reflection lets the test attach a ShowTimeout without
        // starting a real load.
        val timer = AdDisplayController::class.java.getDeclaredField("timer").apply { isAccessible = true }
        // a live load whose answer the test gives, under a timeout started as showAd starts it
        val request = { place: AdsPlace, ms: Long ->
            d.showPlace = place
            AdDisplayController.ShowAdListener(d, true, app, null).also { timer.set(d, AdDisplayController.ShowTimeout(ms, d, it).apply { start() }) }
        }
        // Advances the clock and runs the main looper so that due timeouts fire.
        val lapse = { s: Long -> ShadowSystemClock.advanceBy(Duration.ofSeconds(s)); shadowOf(Looper.getMainLooper()).idle() }
        val noFill = LoadAdError(3, "no fill")
        // a failed load ends the wait: one ADS_FAIL, no cached ad used
        request(AdsPlace.I_DIS, 6000).onLoadError(noFill)
        lapse(6)
        assertEquals(listOf(ADS_FAIL), rec.got)
        assertNotNull(cm.coolConnectedCache)
        // an I_SUCCESS load failing after the timeout answered gives no second answer
        val late = request(AdsPlace.I_SUCCESS, 10000)
        lapse(10)
        // The timeout has already answered ADS_SHOW, so this late error adds no second status.
        late.onLoadError(noFill)
        assertEquals(listOf(ADS_FAIL, ADS_SHOW), rec.got)
        assertNotNull(cm.coolCache)
        // after a timed-out load that never answers, the next request gets its live ad
        request(AdsPlace.I_SUCCESS, 10000)
        lapse(10)
        d.showAd(app, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(ADS_FAIL, ADS_SHOW, ADS_SHOW, ADS_SHOW), rec.got)
        assertNull(cm.coolConnectedCache)
    }

    @Test
    fun shownAdCountsShowAndClickAndReportsDismiss() {
        fillCaches()
        // A real activity is needed so that showLoadedAd can start AdActivity from it.
        val activity = Robolectric.buildActivity(NotifServiceActivity::class.java).setup().get()
        val rec = Rec()
        cm.showCool(activity, false, AdsPlace.I_HOT, rec)
        // I_HOT takes the connected cached ad at once, so ADS_SHOW arrives synchronously and that
        // slot empties.
        assertEquals(listOf(ADS_SHOW), rec.got)
        assertNull(cm.coolConnectedCache)
        rec.ad!!.showLoadedAd(activity)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(AdActivity::class.java.name, intent.component!!.className)
        val ad = Robolectric.buildActivity(AdActivity::class.java, intent).setup()
        // Clicking these two views of AdActivity gives ADS_CLICK, then ADS_DIS once the activity
        // is torn down.
        ad.get().findViewById<View>(android.R.id.message).performClick()
        ad.get().findViewById<View>(android.R.id.closeButton).performClick()
        ad.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(ADS_SHOW, ADS_CLICK, ADS_DIS), rec.got)
        // Each event is counted once: the show under -s and the click under -c.
        assertEquals(1, net.getAdInt("${AdsPlace.I_HOT.value}-s"))
        assertEquals(1, net.getAdInt("${AdsPlace.I_HOT.value}-c"))
        // loading is true after the dismissal, so a reload has started.
        assertTrue(cm.loading)
    }
}

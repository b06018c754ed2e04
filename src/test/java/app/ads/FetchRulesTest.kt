/*
 * Robolectric tests of the server-list, ad-place and countdown-settings fetches, run through
 * ExploreNet's singleton against the shared local test backend. Each fetch is asynchronous, so
 * callbacks bump a shared counter that waitUntil polls. Tests change the backend's token lifetime
 * to make tokens expire, and the lifetime is restored after each test; clearing the backend's
 * token store makes it refuse the app's stored token.
 */
package app.ads

import android.os.Looper
import com.fenbetia.explore.TestBackend
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.model.AdsPlace
import com.fenbetia.explore.waitUntil
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class FetchRulesTest {
    private val backend = TestBackend.backend
    private val net = ExploreNet.getInstance()
    /**
     * Counts callbacks across all fetches of a test; each waitUntil waits for the next total.
     */
    private var calls = 0

    @After
    fun restoreBackend() {
        backend.tokenLifetimeMs = 3_600_000L
    }

    @Test
    fun serverListPutsUsFirstAndKeepsFirstRecord() {
        val repo = net.vpnRepository!!
        repo.fetchRecords { calls++ }
        waitUntil { calls == 1 }
        assertEquals(listOf("us", "ca", "hk", "gb", "au"), repo.records.map { it.designationEn })
        val first = repo.firstRecord!!
        assertSame(repo.records[0], first)
        assertSame(first, repo.usRecord)
        repo.fetchRecords { calls++ }
        waitUntil { calls == 2 }
        // A second fetch gives new record objects, yet firstRecord stays the object kept from the
        // first fetch.
        assertNotSame(first, repo.records[0])
        assertSame(first, repo.firstRecord)
        backend.tokens.clear() // the app's token is now unknown: the backend refuses
        repo.fetchRecords { calls++ }
        waitUntil { calls == 3 }
        // A refused fetch still calls back and leaves the five records of the last good fetch in
        // place.
        assertEquals(5, repo.records.size)
    }

    @Test
    fun failedFetchesCallBackAndRetryOnTheirTimers() {
        val config = net.adCountdownController!!
        val ads = net.adListController!!
        // Both fetches fail, yet each still calls back once, which brings calls to 2.
        backend.tokenLifetimeMs = -1 // every issued token is already expired
        config.fetchConfig { calls++ }
        ads.fetchAds { calls++ }
        waitUntil { calls == 2 }
        // With no ad places loaded, the interstitial id is empty.
        assertEquals("", ads.pickInterstitialId(false))
        backend.tokenLifetimeMs = 3_600_000L
        // Thirty minutes of main-looper time runs the ad fetch's retry timer, which now succeeds;
        // the config retry has not run yet, so settings stays null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30))
        waitUntil { ads.coolAdId.isNotEmpty() }
        assertNull(config.settings)
        assertEquals("unit-i-cool", ads.pickInterstitialId(false))
        assertEquals("unit-i-success", ads.pickInterstitialId(true))
        assertEquals("unit-b-home", ads.pickNativeId(false))
        assertEquals("unit-b-result", ads.pickNativeId(true))
        // Another thirty minutes runs the config retry; calls stays 2, so retries do not call the
        // first callbacks again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30))
        waitUntil { config.settings != null }
        assertEquals(60, config.settings?.autoDisassembleMinute)
        assertEquals(2, calls)
        backend.tokens.clear()
        ads.fetchAds { calls++ }
        waitUntil { calls == 3 }
        assertEquals("unit-i-cool", ads.coolAdId)
        assertEquals("unit-b-maps", ads.findAdForPlace(AdsPlace.B_MAPS)?.content)
    }

    @Test
    fun usServersAreReversedAndEmptyAnswersKeepLists() {
        // Holds the reply body, set on the test thread and read on the server thread.
        val answer = AtomicReference("")
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val body = backend.encrypt(answer.get()).toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        // Saved so that the finally block can restore the shared backend's base URL.
        val baseUrl = System.getProperty("explore.baseUrl")
        try {
            // one answer for every call, from a server of this test's own
            System.setProperty("explore.baseUrl", "http://127.0.0.1:${server.address.port}/")
            // Called again after the property changes, so that later calls go to this server.
            net.init(RuntimeEnvironment.getApplication(), true)
            val repo = net.vpnRepository!!
            val ads = net.adListController!!
            answer.set("""{"record":[{"noId":2,"designationEn":"ca"},{"noId":1,"designationEn":"us"},{"noId":6,"designationEn":"us"}],"ads":[{"placeId":0,"content":"c"}]}""")
            repo.fetchRecords { calls++ }
            ads.fetchAds { calls++ }
            waitUntil { calls == 2 }
            // The us records come first in reverse order (6 before 1), followed by ca.
            assertEquals(listOf(6L, 1L, 2L), repo.records.map { it.noId })
            // Unlike in the first test, firstRecord (noId 1) and usRecord (noId 6) are different
            // records here.
            assertEquals(1L, repo.firstRecord?.noId)
            assertEquals(6L, repo.usRecord?.noId)
            answer.set("""{"record":[],"ads":[]}""")
            repo.fetchRecords { calls++ }
            ads.fetchAds { calls++ }
            waitUntil { calls == 4 }
            // Empty record and ad arrays leave the previous lists unchanged.
            assertEquals(listOf(6L, 1L, 2L), repo.records.map { it.noId })
            assertEquals("c", ads.findAdForPlace(AdsPlace.I_COOL)?.content)
            assertEquals("c", ads.coolAdId)
        } finally {
            System.setProperty("explore.baseUrl", baseUrl)
            server.stop(0)
        }
    }
}

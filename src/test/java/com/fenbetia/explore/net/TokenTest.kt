/*
 * Checks the access token that ExploreNet keeps in the BaseData preferences against the tokens
 * TestBackend issues: the token is stored under KeyToken and its end time under KeyOutTime. Calls
 * through the app's request chain carry the stored token. When isKeyExpired reports the token
 * missing or ending within two minutes, a new one is fetched before the call goes out. Tests
 * shorten the backend's token lifetime, so tearDown puts the one-hour default back.
 */
package com.fenbetia.explore.net

import com.fenbetia.explore.TestBackend
import com.fenbetia.explore.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenTest {
    private val net = ExploreNet.getInstance()
    private val backend = TestBackend.backend

    @After
    fun tearDown() {
        backend.tokenLifetimeMs = 60 * 60 * 1000L
    }

    /** The region config through the app's chain; true when it came back parsed. */
    private fun fetchConfig(): Boolean {
        var done = false
        // Clearing settings first means a non-null value afterwards can only come from this fetch.
        net.adCountdownController!!.settings = null
        net.adCountdownController!!.fetchConfig { done = true }
        waitUntil { done }
        return net.adCountdownController!!.settings != null
    }

    @Test
    fun callsCarryTheTokenAndAnExpiringOneIsRenewedFirst() {
        // One minute falls inside the two-minute margin, so the token issued for the report is
        // already expired when it arrives.
        backend.tokenLifetimeMs = 60_000L
        var reported = false
        net.adsRepository!!.postDeviceReport { reported = true }
        waitUntil { reported }
        val first = net.getString("BaseData", "KeyToken")
        assertEquals(backend.tokens[first], net.getLong("BaseData", "KeyOutTime"))
        // a token that ends within two minutes counts as expired: the interceptor fetches another
        assertTrue(net.isKeyExpired())
        backend.tokenLifetimeMs = 60 * 60 * 1000L
        // The count of issued tokens shows whether the next call asked for a new one.
        val issued = backend.tokens.size
        assertTrue(fetchConfig())
        val second = net.getString("BaseData", "KeyToken")
        assertNotEquals(first, second)
        assertEquals(issued + 1, backend.tokens.size)
        assertEquals(backend.tokens[second], net.getLong("BaseData", "KeyOutTime"))
        assertFalse(net.isKeyExpired())
        // a live token is sent as it is, with no new token call
        assertTrue(fetchConfig())
        assertEquals(issued + 1, backend.tokens.size)
        assertEquals(second, net.getString("BaseData", "KeyToken"))
    }

    @Test
    fun keyCountsAsExpiredTwoMinutesEarlyAndWhenMissing() {
        assertTrue(net.isKeyExpired())
        // 110 s left is within the 120 s margin, so the key counts as expired; 130 s is past the
        // margin.
        net.putLong("BaseData", "KeyOutTime", System.currentTimeMillis() + 110_000L)
        assertTrue(net.isKeyExpired())
        net.putLong("BaseData", "KeyOutTime", System.currentTimeMillis() + 130_000L)
        assertFalse(net.isKeyExpired())
    }
}

/*
 * Drives VPNConnectManager against TestBackend. handleVpnFile builds an OpenVPN profile from the
 * server config of the record selected in vpnRepository and reports each outcome to a
 * SaveCallback. The fetched config is kept in serverConfig and reused for the same server for 30
 * minutes. Status checks map each ConnectionStatus level to the pair of isConnected and
 * isConnecting.
 */
package com.fenbetia.explore.toolbox

import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import backend.Backend
import com.fenbetia.explore.TestBackend
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.waitUntil
import ex.explore.openvpn.VpnProfile
import ex.explore.openvpn.core.ConnectionStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VPNConnectManagerTest {
    private val manager = VPNConnectManager.getInstance()

    @Test
    fun handelVpnFileMakesProfileFromServerConfigAndReusesConfigFor30Minutes() {
        val backend = TestBackend.backend
        manager.resetState()
        val store = ExploreNet.getInstance().vpnRepository!!
        var listed = false
        store.fetchRecords { listed = true }
        waitUntil { listed }
        val act = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val results = mutableListOf<Boolean>()
        // handle(n) returns only after the nth result arrives, so each call's outcome is in before
        // the next assertion.
        val handle = { n: Int ->
            manager.handleVpnFile(act.lifecycleScope, act.contentResolver, object : VPNConnectManager.SaveCallback {
                override fun onResult(isOk: Boolean) {
                    results += isOk
                }
            })
            waitUntil { results.size == n }
        }
        handle(1)
        val first = manager.serverConfig!!
        val p = manager.profile!!
        assertEquals("127.0.0.1" to backend.vpnPort, p.mServerName to p.mServerPort)
        assertEquals("127.0.0.1", manager.getRemoteHost())
        // The ca, certificate and key are carried inline in the profile, as PEM text after the
        // inline tag.
        for (f in listOf(p.mCaFilename, p.mClientCertFilename, p.mClientKeyFilename)) {
            assertTrue(f, f!!.startsWith(VpnProfile.INLINE_TAG) && "-----BEGIN" in f)
        }
        assertNull(p.mTLSAuthFilename)
        assertEquals("United States", p.mName)
        // within 30 minutes the same server's config is reused, not fetched again
        handle(2)
        assertSame(first, manager.serverConfig)
        // Backdating the cached config past 30 minutes forces a fresh fetch for the same server.
        first.time -= 31 * 60 * 1000L
        handle(3)
        assertNotSame(first, manager.serverConfig)
        // Choosing another server fetches that server's own config, which carries timeId 2.
        store.firstRecord = store.records.first { it.designationEn == "ca" }
        handle(4)
        assertEquals(2L, manager.serverConfig!!.timeId)
        // a config naming a file that isn't there still yields a profile, the name kept as given
        val template = Backend::class.java.getDeclaredField("ovpnTemplate").apply { isAccessible = true }
        val inline = template.get(backend) as String
        template.set(backend, inline.replace(Regex("<ca>.*</ca>", RegexOption.DOT_MATCHES_ALL), "ca ca.crt"))
        // resetState drops the cached config, so the altered template is fetched.
        manager.resetState()
        try {
            handle(5)
        } finally {
            template.set(backend, inline)
        }
        assertEquals("ca.crt", manager.profile!!.mCaFilename)
        // All five calls reported success, the one with the dangling file name included.
        assertEquals(listOf(true, true, true, true, true), results)
        manager.resetState()
        assertEquals("", manager.getRemoteHost())
    }

    @Test
    fun connectedAndConnectingPerLevel() {
        // Connecting with no server reply yet counts as both connected and connecting; LEVEL_START
        // counts only as connecting.
        val expected = mapOf(
            ConnectionStatus.LEVEL_CONNECTED to (true to false),
            ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET to (true to true),
            ConnectionStatus.LEVEL_START to (false to true),
            ConnectionStatus.LEVEL_NOTCONNECTED to (false to false)
        )
        for ((level, both) in expected) {
            manager.status = level
            assertEquals(level.name, both, manager.isConnected() to manager.isConnecting())
        }
    }
}

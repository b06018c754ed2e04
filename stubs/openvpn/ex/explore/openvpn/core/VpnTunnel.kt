package ex.explore.openvpn.core

import android.os.Handler
import android.os.Looper
import ex.explore.openvpn.VpnProfile
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import kotlin.concurrent.thread

/**
 * Stand-in for the OpenVPN service (the tunnel device). It opens a TCP connection to the profile's
 * remote on a background thread and reports LEVEL_START, then LEVEL_CONNECTED, or
 * LEVEL_NOTCONNECTED when the remote does not answer or the link ends. While connected it writes a
 * short line once a second, reads what the remote sends back (up to 4 KB a time) and reports the
 * bytes counted both ways. Reports arrive on the main looper; none come after stop().
 */
class VpnTunnel(private val profile: VpnProfile) {

    interface Listener {
        fun onStatus(level: ConnectionStatus)
        fun onBytes(bytesIn: Long, bytesOut: Long)
    }

    var listener: Listener? = null

    private val handler = Handler(Looper.getMainLooper())

    @Volatile
    private var running = false

    @Volatile
    private var socket: Socket? = null

    fun start() {
        running = true
        report { it.onStatus(ConnectionStatus.LEVEL_START) }
        thread(isDaemon = true, name = "VpnTunnel") { exchange() }
    }

    fun stop() {
        running = false
        try {
            socket?.close()
        } catch (e: Exception) {
        }
    }

    private fun exchange() {
        var bytesIn = 0L
        var bytesOut = 0L
        try {
            Socket().use { s ->
                socket = s
                if (!running) return@use
                // Always opens a plain TCP connection, ignoring mProto, and exchanges unencrypted
                // test lines, unlike OpenVPN, which runs its own TLS-based protocol over UDP or
                // TCP and carries the device's traffic through a tun interface.
                s.connect(InetSocketAddress(profile.mServerName, profile.mServerPort), 10000)
                s.soTimeout = 1000
                report { it.onStatus(ConnectionStatus.LEVEL_CONNECTED) }
                val buffer = ByteArray(4096)
                var round = 0
                while (running) {
                    val line = "ping ${++round}\n".toByteArray()
                    s.getOutputStream().write(line)
                    bytesOut += line.size
                    try {
                        val read = s.getInputStream().read(buffer)
                        if (read < 0) break
                        bytesIn += read
                    } catch (e: SocketTimeoutException) {
                        // the remote said nothing this second
                    }
                    val inNow = bytesIn
                    val outNow = bytesOut
                    report { it.onBytes(inNow, outNow) }
                    Thread.sleep(1000)
                }
            }
        } catch (e: Exception) {
        }
        report { it.onStatus(ConnectionStatus.LEVEL_NOTCONNECTED) }
    }

    private fun report(event: (Listener) -> Unit) {
        handler.post {
            if (running) listener?.let(event)
        }
    }
}

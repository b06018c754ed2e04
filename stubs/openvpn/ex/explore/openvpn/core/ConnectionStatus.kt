package ex.explore.openvpn.core

/**
 * Stand-in for the OpenVPN module's connection levels: the ones the app reads and VpnTunnel reports.
 */
enum class ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_START,
    /**
     * The OpenVPN module's enum has more levels, such as LEVEL_AUTH_FAILED.
     */
    LEVEL_NOTCONNECTED
}

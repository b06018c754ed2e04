package ex.explore.openvpn

/**
 * Stand-in for the OpenVPN module's profile: the settings one imported config yields. A file
 * setting holds either a file name or the file's text, marked INLINE_TAG (after NAME_TAG and a
 * name when it was read from a file).
 */
class VpnProfile {
    var mName: String = ""
    var mServerName: String = ""
    var mServerPort: Int = 1194
    var mProto: String = "udp"
    var mCaFilename: String? = null
    var mClientCertFilename: String? = null
    var mClientKeyFilename: String? = null
    var mTLSAuthFilename: String? = null
    var mPKCS12Filename: String? = null
    var mCrlFilename: String? = null
    var mUsername: String? = null
    var mPassword: String? = null

    companion object {
        const val INLINE_TAG = "[[INLINE]]"
        const val NAME_TAG = "[[NAME]]"

        fun isEmbedded(data: String?): Boolean {
            return data != null && (data.startsWith(INLINE_TAG) || data.startsWith(NAME_TAG))
        }
    }
}

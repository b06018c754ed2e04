package ex.explore.openvpn.core

import ex.explore.openvpn.VpnProfile
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.Reader

/**
 * Stand-in for the OpenVPN module's config parser. It reads an OpenVPN config text: one directive
 * a line ("#" and ";" start comments), files given by name or inline as <tag>...</tag> blocks,
 * and turns remote, ca, cert, key, tls-auth, pkcs12, crl-verify and auth-user-pass into a
 * VpnProfile. Inline blocks are kept as VpnProfile.INLINE_TAG + their text.
 */
class ConfigParser {

    private val options = HashMap<String, MutableList<List<String>>>()

    var authUserPassFile: String? = null
        private set

    @Throws(IOException::class)
    fun parse(reader: Reader) {
        val lines = BufferedReader(reader).readLines()
        var i = 0
        while (i < lines.size) {
            val line = lines[i++].trim()
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) continue
            val args: List<String>
            if (line.startsWith("<") && line.endsWith(">")) {
                val tag = line.substring(1, line.length - 1)
                val body = StringBuilder()
                while (i < lines.size && lines[i].trim() != "</$tag>") {
                    body.append(lines[i++]).append('\n')
                }
                if (i++ >= lines.size) throw IOException("No closing </$tag> in config")
                args = listOf(tag, VpnProfile.INLINE_TAG + body)
            } else {
                // Splits on whitespace only, so a quoted argument containing spaces breaks apart,
                // unlike OpenVPN, which honours double quotes in config lines.
                args = line.split(Regex("\\s+"))
            }
            options.getOrPut(args[0]) { mutableListOf() }.add(args)
        }
    }

    @Throws(IOException::class)
    fun convertProfile(): VpnProfile {
        // Only the first remote line is used, unlike OpenVPN, which tries each listed remote in
        // turn.
        val remote = options["remote"]?.firstOrNull() ?: throw IOException("No remote in config")
        val profile = VpnProfile()
        profile.mServerName = remote.getOrNull(1) ?: throw IOException("No host in remote")
        profile.mServerPort = (remote.getOrNull(2) ?: argument("port") ?: "1194").toIntOrNull()
            ?: throw IOException("Bad port in remote")
        profile.mProto = remote.getOrNull(3) ?: argument("proto") ?: "udp"
        profile.mCaFilename = argument("ca")
        profile.mClientCertFilename = argument("cert")
        profile.mClientKeyFilename = argument("key")
        profile.mTLSAuthFilename = argument("tls-auth")
        profile.mPKCS12Filename = argument("pkcs12")
        profile.mCrlFilename = argument("crl-verify")
        authUserPassFile = argument("auth-user-pass")
        return profile
    }

    // The first argument of the last line (or inline block) of that directive that has one
    private fun argument(name: String): String? {
        return options[name]?.lastOrNull { it.size > 1 }?.get(1)
    }

    companion object {
        /**
         * Sets the profile's username and password from the first two lines of an inline block or
         * of the named file.
         */
        @Throws(IOException::class)
        fun applyUserPassFile(profile: VpnProfile, file: String?) {
            if (file == null) return
            val text = if (VpnProfile.isEmbedded(file)) {
                file.substringAfter(VpnProfile.INLINE_TAG)
            } else {
                File(file).readText()
            }
            val lines = text.lines()
            profile.mUsername = lines.getOrNull(0)?.trim()
            profile.mPassword = lines.getOrNull(1)?.trim()
        }
    }
}

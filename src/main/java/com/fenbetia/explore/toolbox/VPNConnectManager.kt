/*
 * Singleton that turns the OpenVPN config text for the repository's first record into a saved
 * VpnProfile, and holds the connection status and three countdown timers the UI drives.
 * handleVpnFile stores the SaveCallback, reuses the cached serverConfig if the same record was
 * fetched under 30 minutes ago, and otherwise fetches it. Either way it runs handlerTask on the IO
 * dispatcher. handlerTask leads to parseConfig, then resolveProfilePaths (which inlines referenced
 * files via searchFile), then saveProfile. The callback gets exactly one result on the main thread
 * per path that reaches saveProfile or an error.
 */
package com.fenbetia.explore.toolbox

import android.content.ContentResolver
import android.net.Uri
import android.os.CountDownTimer
import android.os.Environment
import android.text.TextUtils
import android.util.Base64

import androidx.lifecycle.LifecycleCoroutineScope

import app.net.ApiCallback

import com.fenbetia.explore.ExploreApplication
import com.fenbetia.explore.net.ExploreNet

import app.model.News
import app.model.VPNServerData

import ex.explore.openvpn.VpnProfile
import ex.explore.openvpn.core.ConfigParser
import ex.explore.openvpn.core.ConnectionStatus
import ex.explore.openvpn.core.ProfileManager

import retrofit2.Call

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.lang.reflect.Type
import java.net.URLDecoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.reflect.TypeReference

class VPNConnectManager {

    companion object {
        /**
         * Lazy with SYNCHRONIZED, so concurrent first calls to getInstance still share one
         * instance for the process.
         */
        private val singleton: VPNConnectManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { VPNConnectManager() }
        fun getInstance(): VPNConnectManager = singleton
    }

    /**
     * Backing value for status; it starts as not connected and changes only through the status
     * setter.
     */
    private var connectionStatus = ConnectionStatus.LEVEL_NOTCONNECTED

    /**
     * Set by handlerTask just before parsing and read by searchFile to build candidate
     * directories.
     */
    @Transient
    private var pathSegments: MutableList<String>? = null

    private var pkcs12Name: String? = null

    /**
     * Filled by either fetch callback and stamped with time and timeId, which handleVpnFile uses
     * as a 30-minute cache key.
     */
    var serverConfig: News? = null
        private set

    /**
     * 重连定时器
     */
    private var retryTimer: CountDownTimer? = null

    /**
     * 时长定时器
     */
    private var durationTimer: CountDownTimer? = null

    /**
     * 超时定时器
     */
    private var timeoutTimer: CountDownTimer? = null
    /**
     * Elapsed connection time in ms, reset to 0 by startDurationTimer and advanced 1000 per tick.
     */
    var durationMillis: Long = 0

    var attemptCount = 0

    //重连定时器运行期间为false
    var retryEnabled: Boolean = true

    //超时定时器结束，通知下一轮拨号开始
    var waitingAllowed: Boolean = true

    var level: Int = 0
    var bytesIn: Long = 0
    var bytesOut: Long = 0

    /**
     * Set by handleVpnFile and cleared by resetState; fetchServerConfig's error path also reports
     * to whatever callback is stored here.
     */
    private var saveCallback: SaveCallback? = null


    /**
     * Set in resolveProfilePaths and applied to the profile in saveProfile when non-empty.
     */
    private var userPwFile: String? = null

    //需要拨号的vpn配置
    var profile: VpnProfile? = null
        private set

    /**
     * The setter only stores the value; isConnected and isConnecting derive their answers from it.
     */
    var status: ConnectionStatus
        get() = connectionStatus
        set(value) {
            connectionStatus = value
        }


    /**
     * Uses the first line whose first whitespace token is "remote" and returns its second token.
     * For example "remote host1 443" returns "host1". An indented line splits to an empty first
     * token and never matches, and "remote  host1" with two spaces yields an empty second token,
     * so "" is returned.
     */
    fun getRemoteHost(): String {
        val connectionParam = serverConfig?.connectionParam ?: ""

        if (TextUtils.isEmpty(connectionParam)) return ""

        var filterString = ""
        for (s in connectionParam.split("\n".toRegex())) {
            if (s.split("\\s".toRegex())[0] == "remote") {
                filterString = s
                break
            }
        }

        if (TextUtils.isEmpty(filterString)) return ""

        val remoteConfigs = filterString.split("\\s".toRegex())
        return if (remoteConfigs.size > 1) {
            remoteConfigs[1]
        } else {
            ""
        }
    }

    /**
     * The no-server-reply state counts as both connected and connecting, so the two checks
     * overlap.
     */
    fun isConnected(): Boolean {
        return status == ConnectionStatus.LEVEL_CONNECTED
                || status == ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET
    }

    fun isConnecting(): Boolean {
        return status == ConnectionStatus.LEVEL_START
                || status == ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET
    }

    /**
     * Only the callback and the cached config are dropped; the profile, timers and counters keep
     * their values.
     */
    fun resetState() {
        saveCallback = null
        serverConfig = null
    }

    /**
     * Rejects files over 2 MiB (2,097,152 bytes). It loops because a single read may return fewer
     * bytes than requested, and stops when the buffer is full or the stream ends.
     */
    @Throws(IOException::class)
    fun readFileBytes(possibleFile: File): ByteArray {
        var bytes: ByteArray

        // Make sure we have enough room to read the file
        val size = possibleFile.length()
        if (size > 1024 * 1024 * 2)
            throw IOException("File size of file to import too large.")
        bytes = ByteArray(size.toInt())

        /* Since we do not know exactly how the input stream will return the data we read in a loop */
        val length = bytes.size

        var offset = 0
        FileInputStream(possibleFile).use { f ->
            do {
                val read = f.read(bytes, offset, length - offset)
                offset += read
            } while (offset < length && read >= 0)
        }

        return bytes
    }

    private fun inlineFile(possibleFile: File, base64encode: Boolean): String? {
        val filedata: ByteArray
        try {
            filedata = readFileBytes(possibleFile)
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }

        val data: String
        if (base64encode)
            data = Base64.encodeToString(filedata, Base64.DEFAULT)
        else
            data = String(filedata)

        return "[[NAME]]" + possibleFile.name + "[[INLINE]]" + data
    }

    /**
     * Names the profile after the first record's English location name, or "" if it is absent. It
     * registers the profile, persists both the profile and the list, then reports true on Main. A
     * null profile, as after a parse failure, reports false instead.
     */
    private suspend fun saveProfile() {
        val vp = this.profile
        if (vp == null) {
            withContext(Dispatchers.Main) { saveCallback?.onResult(false) }
            return
        }

        val alias = ExploreNet.getInstance().vpnRepository?.firstRecord?.locationNames?.en ?: ""
        vp.mName = alias

        val app = ExploreApplication.instance
        val pm = ProfileManager.getInstance(app)
        if (!TextUtils.isEmpty(userPwFile)) {
            ConfigParser.applyUserPassFile(vp, userPwFile)
        }
        pm.addProfile(vp)
        ProfileManager.saveProfile(app, vp)
        pm.saveProfileList(app)

        withContext(Dispatchers.Main) { saveCallback?.onResult(true) }
    }

    fun startDurationTimer(listener: StatusListener) {
        // Falls back to 60 minutes when the setting is absent, giving 60 × 60000 = 3,600,000 ms.
        val disassembleMinute = ExploreNet.getInstance().adCountdownController?.settings?.autoDisassembleMinute ?: 60
        val minuteMillis = 60000
        val totalMillis = (disassembleMinute * minuteMillis).toLong()

        // Cancelling first ensures a restart never leaves two timers ticking into the same
        // listener.
        durationTimer?.cancel()
        durationMillis = 0

        durationTimer = object : CountDownTimer(totalMillis, 1000) {
            override fun onFinish() {
                listener.onStop()
            }

            override fun onTick(millisUntilFinished: Long) {
                durationMillis += 1000
                listener.onData(ToolBox.formatDuration(durationMillis))
            }

        }
        // Each second the listener receives the formatted elapsed time; when the full span ends,
        // onStop is called.
        durationTimer?.start()
    }

    /**
     * Clears waitingAllowed for 40 s; it becomes true again when the timer finishes, just before
     * the listener runs, or when cancelTimeout is called.
     */
    fun startTimeout(listener: () -> Unit) {
        waitingAllowed = false

        timeoutTimer?.cancel()
        timeoutTimer = object : CountDownTimer(40000, 1000) {
            override fun onFinish() {
                //超时
                waitingAllowed = true
                listener()
            }

            override fun onTick(millisUntilFinished: Long) {
            }

        }
        timeoutTimer?.start()
    }

    /**
     * Blocks retries for 60 s. The listener gets status 0 on every tick and status 1 once the wait
     * ends and retryEnabled is true again.
     */
    fun startRetryTimer(listener: RetryListener) {
        retryEnabled = false

        retryTimer?.cancel()
        retryTimer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                retryEnabled = true
                listener.onStatus(1)
            }

            override fun onTick(millisUntilFinished: Long) {
                listener.onStatus(0)
            }

        }
        retryTimer?.start()
    }

    //关闭时长定时器并回调onFinish
    fun stopDurationTimer() {
        durationTimer?.cancel()
        // Calling onFinish by hand makes the listener's onStop run even when the timer is stopped
        // early.
        durationTimer?.onFinish()
    }

    fun cancelTimeout() {
        waitingAllowed = true

        timeoutTimer?.cancel()
    }

    fun cancelRetryTimer() {
        retryEnabled = true

        retryTimer?.cancel()
    }

    /**
     * Fills serverConfig ahead of time so a later handleVpnFile within 30 minutes skips the
     * request. A missing record id falls back to 0.
     */
    fun fetchServerConfig() {
        val noId = ExploreNet.getInstance().vpnRepository?.firstRecord?.noId ?: 0L
        ExploreNet.getInstance().vpnRepository?.fetchVpnInfo(noId.toString(), object : ApiCallback<VPNServerData>() {
            override fun resultType(): Type {
                return object : TypeReference<VPNServerData>() {}.type
            }

            override fun onError(call: Call<String>, e: Throwable) {
                saveCallback?.onResult(false)
            }

            override fun onResult(response: VPNServerData?) {
                serverConfig = response?.news
                serverConfig?.time = System.currentTimeMillis()
                serverConfig?.timeId = noId
            }

        })
    }

    fun handleVpnFile(lifecycleScope: LifecycleCoroutineScope, contentResolver: ContentResolver, callback: SaveCallback?) {
        saveCallback = callback

        val noId = ExploreNet.getInstance().vpnRepository?.firstRecord?.noId ?: 0L
        // Reuse condition: the same record id and a fetch time newer than now minus 1,800,000 ms.
        // For example, data fetched 20 minutes ago for the same id is reused, while data from 31
        // minutes ago is fetched again.
        if (serverConfig?.timeId == noId
            && (serverConfig?.time ?: 0L) >
            (System.currentTimeMillis() - 1800000)
        ) {
            //如果30分钟内请求过同一节点的连接信息，不再重复请求
            lifecycleScope.launch {
                // The "explore" scheme tells handlerTask to read the passed text instead of
                // opening the Uri through the ContentResolver.
                handlerTask(
                    Uri.fromParts("explore", "inlinetext", null),
                    contentResolver,
                    serverConfig?.connectionParam ?: ""
                )
            }
        } else {
            ExploreNet.getInstance().vpnRepository?.fetchVpnInfo(noId.toString(), object : ApiCallback<VPNServerData>() {
                override fun resultType(): Type {
                    return object : TypeReference<VPNServerData>() {}.type
                }

                override fun onResult(response: VPNServerData?) {
                    // A null response leaves serverConfig null, so the config text passed on is ""
                    // and the parse sees an empty config.
                    serverConfig = response?.news
                    serverConfig?.time = System.currentTimeMillis()
                    serverConfig?.timeId = noId

                    lifecycleScope.launch {
                        handlerTask(
                            Uri.fromParts("explore", "inlinetext", null),
                            contentResolver,
                            serverConfig?.connectionParam ?: ""
                        )
                    }
                }

                override fun onError(call: Call<String>, e: Throwable) {
                    callback?.onResult(false)
                }

            })
        }
    }

    /**
     * Any parse or conversion failure leaves profile null, which makes saveProfile report false.
     * The stream is closed in every case.
     */
    private fun parseConfig(inputStream: InputStream) {
        val cp = ConfigParser()
        try {
            cp.parse(InputStreamReader(inputStream))
            profile = cp.convertProfile()

            resolveProfilePaths(cp)

        } catch (e: Exception) {
            e.printStackTrace()
            profile = null
        } finally {
            inputStream.close()
        }
    }

    /**
     * With a null name it returns null, and embedded data is returned unchanged. If the file is
     * not found, it returns null when only finding, else the original name. If found, it returns
     * the absolute path when only finding, else the inlined content (Base64 for PKCS12), or null
     * if that read fails.
     */
    private fun resolveFile(
        filename: String?,
        type: ToolBox.FileType,
        onlyFindFileAndNullonNotFound: Boolean
    ): String? {
        if (filename == null)
            return null

        if (VpnProfile.isEmbedded(filename)) {
            return filename
        }

        val foundFile = findFile(filename, type)
        if (foundFile == null) {

            if (onlyFindFileAndNullonNotFound) {
                return null
            } else {
                return filename
            }

        } else {
            if (onlyFindFileAndNullonNotFound) {
                return foundFile.absolutePath
            } else {
                return inlineFile(
                    foundFile,
                    type == ToolBox.FileType.PKCS12
                )
            }
        }
    }

    private fun resolveProfilePaths(cp: ConfigParser?) {
        // Only called right after convertProfile has set profile, so the non-null assertion relies
        // on that order.
        val pendingProfile = profile!!

        //  Import PKCS12
        if (pendingProfile.mPKCS12Filename != null) {
            val p12File = searchFile(pendingProfile.mPKCS12Filename)

            if (p12File != null) {
                //  Use the name of the bundle as pkcs12Name
                pkcs12Name = p12File.name.replace(".p12", "")
            } else {
                pkcs12Name = "Imported PKCS12"
            }
        }

        /* Import Certificate Files */
        pendingProfile.mCaFilename =
            resolveFile(pendingProfile.mCaFilename, ToolBox.FileType.CA_CERTIFICATE, false)
        pendingProfile.mClientCertFilename =
            resolveFile(pendingProfile.mClientCertFilename, ToolBox.FileType.CLIENT_CERTIFICATE, false)
        pendingProfile.mClientKeyFilename =
            resolveFile(pendingProfile.mClientKeyFilename, ToolBox.FileType.KEYFILE, false)
        pendingProfile.mTLSAuthFilename =
            resolveFile(pendingProfile.mTLSAuthFilename, ToolBox.FileType.TLS_AUTH_FILE, false)
        pendingProfile.mPKCS12Filename =
            resolveFile(pendingProfile.mPKCS12Filename, ToolBox.FileType.PKCS12, false)
        // The CRL is resolved to an absolute path or null rather than inlined, unlike the other
        // files.
        pendingProfile.mCrlFilename =
            resolveFile(pendingProfile.mCrlFilename, ToolBox.FileType.CRL_FILE, true)

        //  Set inline files
        if (cp != null) {
            userPwFile = cp.authUserPassFile
            // Overwrites the raw name from the line above with its resolved or inlined form.
            userPwFile = resolveFile(cp.authUserPassFile, ToolBox.FileType.USERPW_FILE, false)
        }
    }

    private fun findFile(filename: String, fileType: ToolBox.FileType): File? {
        return searchFile(filename)
    }

    /**
     * Candidate directories are every prefix of pathSegments, longest first. Prefixes like
     * "primary:dir/file" also add the matching directory under external storage. External storage
     * and the root directory are added last.
     */
    private fun searchFile(filename: String?): File? {
        if (filename == null || filename == "")
            return null

        //  Get external storage directory
        var externalStorageDirectory =
            Environment.getExternalStorageDirectory()

        val sdCardDirectory = File("/")
        val dirList = HashSet<File>()
        val fullPath = pathSegments
        //  /document/primary:openvpn/openvpn-imported.pcks12

        for (i in fullPath!!.indices.reversed()) {
            var currentPath = ""
            for (j in 0..i) {
                currentPath += "/" + fullPath[j]
            }

            //  Paths like "primary:dir/file" are resolved relative to external storage
            if (currentPath.indexOf(':') != -1 && currentPath.lastIndexOf('/') > currentPath.indexOf(':')) {
                var path = currentPath.substring(currentPath.indexOf(':') + 1, currentPath.length)
                try {
                    // If decoding fails, the undecoded path is kept.
                    path = URLDecoder.decode(path, "UTF-8")
                } catch (e: UnsupportedEncodingException) {
                }

                // The directory part after the colon is used, so "primary:openvpn/a.p12" adds
                // <external storage>/openvpn.
                dirList.add(File(externalStorageDirectory, path.substring(0, path.lastIndexOf('/'))))
            }

            dirList.add(File(currentPath))
        }

        dirList.add(externalStorageDirectory)
        dirList.add(sdCardDirectory)

        val pathParts =
            filename.split("/".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()

        // HashSet iteration order is unspecified, so when several directories hold a readable
        // match, which one wins is not fixed.
        for (filenameparts in dirList) {
            var leftTries = pathParts.size
            var searchpath = ""
            // Tries ever longer suffixes of the requested name. For example "keys/ca.crt" tries
            // "ca.crt", then "keys/ca.crt", in each directory, and returns the first readable
            // file.
            while (leftTries-- > 0) {
                if (leftTries == pathParts.size - 1)
                    searchpath = pathParts[leftTries]
                else
                    searchpath = pathParts[leftTries] + "/" + searchpath

                val possibleFile = File(filenameparts, searchpath)

                if (possibleFile.canRead())
                    return possibleFile
            }
        }

        return null
    }

    private suspend fun handlerTask(data: Uri, contentResolver: ContentResolver, inlineData: String) {
        withContext(Dispatchers.IO) {
            try {
                pathSegments = data.pathSegments.toMutableList()
                // Inline text is wrapped in a byte stream; any other scheme is opened through the
                // ContentResolver.
                val inputStream = if (data.scheme == "explore")
                    ByteArrayInputStream(inlineData.toByteArray())
                else
                    contentResolver.openInputStream(data)

                if (inputStream != null) {
                    parseConfig(inputStream)
                }

                // Runs whether or not a stream was opened, so every path through here delivers a
                // result to the callback.
                saveProfile()
            } catch (e: Exception) {
                e.printStackTrace()

                // Exceptions thrown anywhere above report false on the main thread.
                withContext(Dispatchers.Main) {
                    saveCallback?.onResult(false)
                }
            }
        }
    }

    /**
     * Receives true once the profile is saved, and false on a fetch error, a failed parse or an
     * exception.
     */
    interface SaveCallback {
        fun onResult(isOk: Boolean)
    }

    /**
     * Status 0 means the retry wait is still running and 1 means it has ended.
     */
    interface RetryListener {
        fun onStatus(status: Int)
    }

    /**
     * onData gets the elapsed time once per second; onStop fires when the duration runs out or
     * stopDurationTimer is called.
     */
    interface StatusListener {
        fun onData(data: String)
        fun onStop()
    }
}

/*
 * Backend replacement: the app's remote API can't be had here, so this small HTTP server on
 * 127.0.0.1 answers the calls of api.ConfigApi, api.UserApi and api.LogApi from the JSON files in
 * stubs/backend/data (or the folder the backend.data setting names). The token call reads the
 * encrypted device report and issues a token; every other call needs a live token in its
 * Authorization header. Replies are AES/CBC encrypted with the shared MM secret (key = IV) and
 * base64 encoded, the format ToolBox.encrypt/decrypt use.
 *
 * It also stands in for the VPN servers, which can't be had either: start() opens a TCP endpoint on
 * 127.0.0.1 (a free port) that sends back what a connection sends it, and that port goes into the
 * vpn info's remote line where a server's data says port 0; stop() closes it.
 *
 * The tests and the start run it on the port of the explore.baseUrl setting, which points the app
 * at it.
 */
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.concurrent.thread

class Backend(val logFile: File = File(System.getProperty("backend.log", "target/backend-logs.txt"))) {
    /** The shared MM secret (the app's test value) and the app key the token call must carry. */
    var secret = "YOUR_TEST_MM_KEY"
    var appKey = "YOUR_TEST_APP_KEY"

    /** Lifetime of a newly issued token, in ms. */
    @Volatile
    var tokenLifetimeMs = 60 * 60 * 1000L

    /** Port put in the vpn info's remote line where a server's data says port 0: the VPN endpoint's, once started. */
    @Volatile
    var vpnPort = 0

    /** Issued tokens and their expiry (epoch ms). */
    val tokens = ConcurrentHashMap<String, Long>()

    /** Form fields of every accepted postLog and postAdValue, in arrival order. */
    val logs = CopyOnWriteArrayList<Map<String, String>>()
    val adValues = CopyOnWriteArrayList<Map<String, String>>()

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var vpnServer: ServerSocket? = null
    private val data = HashMap<String, JsonElement>()
    private var ovpnTemplate = ""

    /** The bound port, -1 when stopped. */
    val port: Int
        get() = server?.address?.port ?: -1

    /** Loads the data files and starts serving on 127.0.0.1:port (0 picks a free port). */
    fun start(port: Int = 0): Int {
        for (name in listOf("config", "ads", "servers", "ipinfo")) {
            data[name] = JsonParser.parseString(read("$name.json"))
        }
        ovpnTemplate = read("client.ovpn")
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        executor = Executors.newCachedThreadPool()
        s.executor = executor
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        val vpn = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        vpnServer = vpn
        vpnPort = vpn.localPort
        thread(isDaemon = true, name = "vpn-endpoint") { echo(vpn) }
        return this.port
    }

    /** The VPN servers' stand-in: each connection gets back what it sends, until the endpoint closes. */
    private fun echo(vpn: ServerSocket) {
        while (true) {
            val socket = try { vpn.accept() } catch (e: IOException) { return }
            thread(isDaemon = true) { socket.use { runCatching { it.getInputStream().copyTo(it.getOutputStream(), 64) } } }
        }
    }

    /** A data file from the data folder (the backend.data setting, else stubs/backend/data). */
    private fun read(name: String): String = File(System.getProperty("backend.data", "stubs/backend/data"), name).readText()

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        vpnServer?.close()
        server = null
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            if (path == "/config/getSecretKey") return issueToken(ex, body)
            val token = ex.requestHeaders.getFirst("Authorization") ?: ""
            if ((tokens[token] ?: 0L) <= System.currentTimeMillis()) return reply(ex, 401, "missing, unknown or expired token")
            val form = parseForm(body)
            val result = when (path) {
                "/config/getRegionConfig" -> regionConfig(form)
                "/config/getAdPlaces" -> ok().apply { add("ads", data["ads"]) }
                "/config/getIpInfo" -> ipInfo(form["addrIp"].orEmpty().ifEmpty { ex.remoteAddress.address.hostAddress })
                "/user/getServerList" -> serverList()
                "/user/getVpnInfo" -> vpnInfo(form["hybridNum"].orEmpty())
                "/log/postLog" -> store(logs, "postLog", form)
                "/log/postAdValue" -> store(adValues, "postAdValue", form)
                else -> null
            }
            if (result == null) reply(ex, 404, "nothing for $path ${form["hybridNum"].orEmpty()}".trim()) else reply(ex, 200, encrypt(result.toString()))
        } catch (e: Exception) {
            reply(ex, 500, e.toString())
        }
    }

    private fun issueToken(ex: HttpExchange, body: String) {
        val request = try {
            JsonParser.parseString(decrypt(body)).asJsonObject
        } catch (e: Exception) {
            return reply(ex, 400, "unreadable request")
        }
        if (request.get("appId")?.asString != appKey) return reply(ex, 403, "unknown app")
        val token = UUID.randomUUID().toString()
        val outTime = System.currentTimeMillis() + tokenLifetimeMs
        tokens[token] = outTime
        val reply = JsonObject().apply {
            addProperty("condition", 0)
            add("intel", JsonObject().apply {
                addProperty("token", token)
                addProperty("outTime", outTime)
            })
            addProperty("notes", "token for device ${request.get("deviceId")?.asString ?: ""}")
        }
        reply(ex, 200, encrypt(reply.toString()))
    }

    /** data/config.json maps a country code (the request's nation) to settings, else "default". */
    private fun regionConfig(form: Map<String, String>): JsonObject {
        val regions = data["config"]!!.asJsonObject
        return ok().apply { add("settings", regions.get(form["nation"].orEmpty().uppercase()) ?: regions.get("default")) }
    }

    private fun servers(): List<JsonObject> = data["servers"]!!.asJsonArray.map { it.asJsonObject }

    /** The server records without their vpn part. */
    private fun serverList(): JsonObject {
        val records = JsonArray()
        servers().forEach { records.add(it.deepCopy().apply { remove("vpn") }) }
        return ok().apply { add("record", records) }
    }

    /** The OpenVPN config of the server whose noId is hybridNum, from data/client.ovpn. */
    private fun vpnInfo(hybridNum: String): JsonObject? {
        val server = servers().firstOrNull { it.get("noId").asString == hybridNum } ?: return null
        val vpn = server.getAsJsonObject("vpn")
        val port = vpn.get("port").asInt.takeIf { it != 0 } ?: vpnPort
        val config = ovpnTemplate
            .replace("{{HOST}}", vpn.get("host").asString)
            .replace("{{PORT}}", port.toString())
            .replace("{{NAME}}", server.get("designationEn").asString)
        return ok().apply {
            add("news", JsonObject().apply {
                addProperty("connectionParam", config)
                addProperty("hardwareId", hybridNum)
            })
        }
    }

    /** data/ipinfo.json is looked up by ipNumer; an address it lacks answers state 1, no info. */
    private fun ipInfo(ip: String): JsonObject {
        val info = data["ipinfo"]!!.asJsonArray.map { it.asJsonObject }.firstOrNull { it.get("ipNumer").asString == ip }
            ?: return JsonObject().apply {
                addProperty("state", 1)
                addProperty("explanatoryNote", "no entry for $ip")
            }
        return ok().apply { add("info", info) }
    }

    private fun store(list: MutableList<Map<String, String>>, kind: String, form: Map<String, String>): JsonObject {
        list.add(form)
        synchronized(this) {
            logFile.parentFile?.mkdirs()
            logFile.appendText("${Date()} $kind ${Gson().toJson(form)}\n")
        }
        return ok()
    }

    private fun ok() = JsonObject().apply {
        addProperty("state", 0)
        addProperty("explanatoryNote", "ok")
    }

    private fun parseForm(body: String): Map<String, String> = body.split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun reply(ex: HttpExchange, code: Int, text: String) {
        val bytes = text.toByteArray()
        ex.responseHeaders.add("Content-Type", "text/plain; charset=utf-8")
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun cipher(mode: Int): Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
        val key = secret.toByteArray()
        init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(key))
    }

    fun encrypt(text: String): String = Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.toByteArray()))

    fun decrypt(text: String): String = String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(text)))
}

/** For people: serves until killed; the first argument is the port (default 8080). */
fun main(args: Array<String>) {
    val backend = Backend()
    val port = backend.start(args.firstOrNull()?.toInt() ?: 8080)
    println("backend on http://127.0.0.1:$port/, VPN endpoint on port ${backend.vpnPort} (logs in ${backend.logFile.absolutePath})")
}

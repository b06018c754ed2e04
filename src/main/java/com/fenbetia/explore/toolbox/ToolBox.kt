/*
 * Gathers stateless helpers for an Android app, plus one shared flag: testMode, set through
 * setTestMode, decides whether log and logError write anything. Device identity comes from a uuid
 * stored under BaseData in ExploreNet, the Android ID, Build fields and the package version name.
 * encrypt and decrypt pair AES/CBC with Base64 and take their key from ExploreNet's getMmValue, so
 * text can be read back only while that value stays the same. Failures in crypto and in the
 * version lookup are swallowed and return empty strings.
 */
package com.fenbetia.explore.toolbox

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import com.fenbetia.explore.ExploreApplication
import com.fenbetia.explore.R
import com.fenbetia.explore.net.ExploreNet
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import loading.LoadingDrawable

object ToolBox {
    // 是否开启调试模式
    private var testMode: Boolean = false
    // uuid
    fun getUuid(): String {
        // Reads the stored id first so the same value comes back on every launch; a new one is
        // made and saved only when the stored one is empty.
        var uuid = ExploreNet.getInstance().getString("BaseData", "uuid", "")
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString()
            // Removing the dashes leaves 32 hex characters.
            uuid = uuid.replace("-","")
            ExploreNet.getInstance().putString("BaseData", "uuid", uuid)
        }
        return uuid
    }

    // 获取当前日期
    fun getToday(): String {
        val now = Date()
        // Formats in the device's default locale and time zone.
        val sDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        return sDateFormat.format(now)
    }

    // 获取随机数
    fun randomInt(min: Int, max: Int): Int {
        // The result lies in [min, max), so max is exclusive and max - min must be positive or
        // nextInt throws; for example, randomInt(5, 8) returns 5, 6 or 7.
        return (Random().nextInt(max - min)) + min
    }

    // 按国家代码获取对应IP
    fun getIpByCountry(countryCode: String) : String {
        // Only lowercase two-letter codes match; any other code, uppercase included, gives an
        // empty string.
        return when(countryCode) {
            "us" -> "203.0.113.1"
            "ca" -> "203.0.113.2"
            "hk" -> "203.0.113.3"
            "gb" -> "203.0.113.4"
            "au" -> "203.0.113.5"
            else -> ""
        }
    }

    fun setTestMode(isTest: Boolean) {
        testMode = isTest
    }

    // 格式化时分秒
    fun formatDuration(time: Long): String {
        if (time == 0L)
            return "00:00:00"
        // The hour is taken modulo one day, so longer spans wrap: 90000000 ms (25 h) gives
        // 01:00:00.
        val hour = (time % (60 * 60 * 24 *1000)) / (60 * 60 *1000)
        val minute = (time % (60 * 60 *1000)) / (60 *1000)
        // For example, 3725000 ms gives hour 1, minute 2 and second 5, so 01:02:05; leftover
        // milliseconds are dropped.
        val second = (time % (60 *1000)) / 1000

        val limitHour = String.format("%02d", hour)
        val limitMinute = String.format("%02d", minute)
        val limitSecond = String.format("%02d", second)

        return "${limitHour}:${limitMinute}:${limitSecond}"
    }

    // 创建loading
    fun createLoadingDialog(context: Context): LoadingDrawable? {
        // create may return null, hence the safe calls; the user cannot cancel the loader and its
        // timeout is Int.MAX_VALUE, so callers must close it themselves.
        val loadingDrawable = LoadingDrawable.create(context, R.style.BlackLoadingDrawableStyle)
        loadingDrawable?.setCancelable(false)
        loadingDrawable?.setTimeout(Int.MAX_VALUE)

        return loadingDrawable
    }

    /**
     * Does nothing unless setTestMode(true) was called first.
     */
    fun logError(msg: String, tag : String = "ExploreTag") {
        if (testMode) {
            Log.e(tag, msg)
        }
    }

    fun log(msg: String, tag : String = "ExploreTag") {
        if (testMode) {
            Log.d(tag, msg)
        }
    }

    // 防快速点击
    fun isRepeatClick(view: View, time: Long = 2000): Boolean {
        // The view's tag holds the time of the last accepted click, so it must be unset or a Long;
        // an unset tag reads as 0, which lets the first click through.
        val t = view.getTag() ?: 0L
        val duration = System.currentTimeMillis() - (t as Long)
        // A repeat does not refresh the stamp: with the default 2000, clicks at t, t+1500 and
        // t+2500 give false, true, false.
        if (duration > time) {
            view.setTag(System.currentTimeMillis())
            return false
        } else {
            return true
        }
    }

    // 解码base64
    fun decodeBase64(base64EncodeString: String): ByteArray {
        return Base64.decode(base64EncodeString, Base64.DEFAULT)
    }

    // 解码
    fun decrypt(data: String): String {
        return try {
            // These bytes serve as both key and IV, so there must be exactly 16 of them; any other
            // length makes init throw, and an empty string is returned.
            val seed = ExploreNet.getInstance().getMmValue()

            val encrypted: ByteArray = decodeBase64(data)

            val skeySpec = SecretKeySpec(seed.toByteArray(), "AES")

            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, skeySpec,IvParameterSpec(seed.toByteArray()))
            // A wrong key or damaged input can make doFinal throw; the catch turns that into an
            // empty string.
            val decrypted = cipher.doFinal(encrypted)
            // Kotlin uses UTF-8 for both String(ByteArray) and toByteArray, so this matches
            // encrypt.
            String(decrypted)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    // 编码为base64
    fun encodeBase64(byteArray: ByteArray) =
        String(Base64.encode(byteArray, Base64.DEFAULT)).replace("[\\s*\t\n\r]".toRegex(), "")

    // 加密
    fun encrypt(data: String): String {
        return try {
            val seed = ExploreNet.getInstance().getMmValue()

            val skeySpec = SecretKeySpec(seed.toByteArray(), "AES")

            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE,skeySpec, IvParameterSpec(seed.toByteArray()))
            // encodeBase64 strips the line breaks and spaces that Base64.DEFAULT inserts, giving a
            // single unbroken line.
            encodeBase64(cipher.doFinal(data.toByteArray()))
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    // 获取安卓ID
    fun getAndroidId(): String{
        val contentResolver = ExploreApplication.instance?.getApplicationContext()?.getContentResolver()
        // Falls back to an empty string when the setting returns null.
        return Settings.Secure.getString(contentResolver,Settings.Secure.ANDROID_ID) ?: ""
    }

    //获取手机型号
    fun getModel(): String{
        return Build.MODEL
    }
    //获取当前手机系统版本号
    fun getVersionRelease(): String{
        return Build.VERSION.RELEASE
    }

    //版本名
    fun getVersionName() : String {
        var localVersion = ""
        try {
            // With no application instance it uses a fixed package name, and a null versionName
            // becomes 1.0.0; an exception leaves the result empty.
            val packageInfo = ExploreApplication.instance?.packageManager?.getPackageInfo(
                ExploreApplication.instance?.packageName ?: "com.fenbetia.explore", 0)
            localVersion = packageInfo?.versionName ?: "1.0.0"
            if (TextUtils.isEmpty(localVersion)) {
                localVersion = ""
            }
        } catch (e: Exception) {
            logError("VersionInfo Exception" + e)
        }
        return localVersion
    }

    /**
     * Each value equals its constant's ordinal, running from 0 to 7.
     */
    enum class FileType(val value: Int) {
        PKCS12(0),
        CLIENT_CERTIFICATE(1),
        CA_CERTIFICATE(2),
        OVPN_CONFIG(3),
        KEYFILE(4),
        TLS_AUTH_FILE(5),
        USERPW_FILE(6),
        CRL_FILE(7)
    }
}

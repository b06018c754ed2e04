/*
 * Holds the process-wide network clients and ad state. init stores the context and test flag and
 * picks a base URL, where an "explore.baseUrl" system property overrides the flag. It then builds
 * the repositories and controllers, and only after that the Retrofit client that creates UserApi,
 * ConfigApi and LogApi. Every preference helper goes through preferencesProvider and the stored
 * context, so before init writes do nothing and reads return the given default. The OkHttp
 * interceptor reads the stored key expiry through these helpers to choose between a refreshed
 * token and the cached one. Ad counters live in the ADData store under keys prefixed with today's
 * date.
 */
package com.fenbetia.explore.net

import android.content.Context
import android.text.TextUtils
import api.ConfigApi
import api.LogApi
import api.UserApi
import app.ads2.AdsCacheManager
import com.fenbetia.explore.toolbox.ToolBox
import com.fenbetia.explore.toolbox.model.LogServerModel
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import app.ads.AdCountdownController
import app.ads.AdListController
import app.ads.AdsRepository
import app.ads.VpnRepository
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import storage.PreferencesProvider

class ExploreNet {

    private var context: Context? = null

    var userApi: UserApi? = null
        private set
    var configApi: ConfigApi? = null
        private set
    var logApi: LogApi? = null
        private set

    private var preferencesProvider: PreferencesProvider? = null

    var adsRepository: AdsRepository? = null
        private set
    var vpnRepository: VpnRepository? = null
        private set
    var logServerModel: LogServerModel? = null
        private set
    var adCountdownController: AdCountdownController? = null
        private set
    var adListController: AdListController? = null
        private set
    var adsCacheManager: AdsCacheManager? = null
        private set

    private var appKey: String = ""
    /**
     * Until init runs this reads true, so anything that checks it early sees test mode.
     */
    var isTest: Boolean = true
        private set
    private var baseUrl: String = ""


    /**
     * initData runs before initRetrofit so preferences and adsRepository exist before a request
     * reaches the interceptor.
     */
    fun init(context: Context, isTest: Boolean) {
        this.context = context
        this.isTest = isTest
        ToolBox.setTestMode(isTest)
        baseUrl = System.getProperty("explore.baseUrl") ?: if (this.isTest) "https://supporting.service.example" else "https://fundamental.service.example"
        initData(this.isTest)
        initRetrofit(this.isTest)
    }

    fun getAppKey(): String = appKey

    private fun initRetrofit(isTest: Boolean) {
        val okHttp = OkHttpClient.Builder().apply {
            // Body logging exists only in test mode. It is registered before the auth interceptor,
            // so it logs each request as it was before the Authorization header was set.
            if (isTest) addInterceptor(HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
            })
            // Every request except the key request itself carries the Authorization header.
            addInterceptor { chain ->
                val oldRequest: Request = chain.request()
                val url = oldRequest.url.toString()
                // This is a substring test on the whole URL, so any URL containing "getSecretKey",
                // even in its query, is sent without the header.
                if (!url.contains("getSecretKey")) {
                    if (isKeyExpired()) {
                        // refreshToken runs inside the interceptor on the OkHttp call thread, so
                        // the outgoing request waits for the refresh to finish.
                        val token = adsRepository?.refreshToken()
                        // A null adsRepository or a null refreshed token sends an empty
                        // Authorization value.
                        chain.proceed(oldRequest.newBuilder().removeHeader("Authorization").addHeader("Authorization", token ?: "").build())
                    } else {
                        // If KeyToken was never stored, getString returns "" and the request goes
                        // out with an empty Authorization value.
                        val token = getString("BaseData", "KeyToken")
                        chain.proceed(oldRequest.newBuilder().removeHeader("Authorization").addHeader("Authorization", token).build())
                    }
                } else {
                    chain.proceed(oldRequest)
                }
            }
            connectTimeout(5L, TimeUnit.SECONDS)
            readTimeout(5L, TimeUnit.SECONDS)
            writeTimeout(10L, TimeUnit.SECONDS)
        }.build()

        // baseUrl is already set by init at this point. The scalars converter means the API
        // interfaces exchange plain strings and primitives rather than parsed objects.
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttp)
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()
        userApi = retrofit.create(UserApi::class.java)
        configApi = retrofit.create(ConfigApi::class.java)
        logApi = retrofit.create(LogApi::class.java)
    }

    private fun initData(isTest: Boolean) {
        preferencesProvider = PreferencesProvider()
        adsRepository = AdsRepository()
        vpnRepository = VpnRepository()
        logServerModel = LogServerModel()
        // adsRepository was assigned just above, so these non-null assertions cannot fail here.
        adCountdownController = AdCountdownController(adsRepository!!)
        adListController = AdListController(adsRepository!!)
        adsCacheManager = AdsCacheManager()
        if (isTest) {
            appKey = "YOUR_TEST_APP_KEY"
            putString("BaseData", "MM", "YOUR_TEST_MM_KEY")
        } else {
            appKey = "YOUR_RELEASE_APP_KEY"
            putString("BaseData", "MM", "YOUR_RELEASE_MM_SECRET")
        }
        // The per-day ad data is cleared once the day changes.
        val oldDay = getString("ADData", "ADTime")
        // On the first run the stored day is "". It differs from today, so ADData is cleared,
        // although it is still empty, and then today is written below.
        if (!TextUtils.equals(oldDay, ToolBox.getToday())) {
            clearPreferences("ADData")
        }
        putString("ADData", "ADTime", ToolBox.getToday())
    }

    /**
     * Take a stored KeyOutTime T. The result becomes true once now >= T - 120000, i.e. two minutes
     * before the key expires. If nothing was stored, lastTime is 0 and every check reports
     * expired, so each request triggers a refresh.
     */
    fun isKeyExpired(): Boolean {
        val lastTime = getLong("BaseData", "KeyOutTime")
        val buffer = 2 * 60 * 1000L // 2 minutes buffer
        return (lastTime - buffer) <= System.currentTimeMillis()
    }
    fun getMmValue(): String = getString("BaseData", "MM")

    /**
     * Only stops the countdowns and resets cache loading. Every field stays assigned, so the
     * instance and its API clients remain in place.
     */
    fun release() {
        adCountdownController?.cancelCountdown()
        adListController?.cancelCountdown()
        adsCacheManager?.resetLoading()
    }

    /**
     * A null value is stored as "", so a reader using the default "" cannot tell it apart from a
     * missing key.
     */
    fun putString(name: String, key: String, value: String?) {
        preferencesProvider?.getPreferences(name, context)?.edit()?.run {
            putString(key, value ?: "")
            commit()
            apply()
        }
    }

    fun getString(name: String, key: String, df: String = ""): String {
        return preferencesProvider?.getPreferences(name, context)?.getString(key, df) ?: df
    }

    /**
     * A null value is stored as 0. For KeyOutTime, isKeyExpired reads 0 as already expired.
     */
    fun putLong(name: String, key: String, value: Long?) {
        preferencesProvider?.getPreferences(name, context)?.edit()?.run {
            putLong(key, value ?: 0)
            commit()
            apply()
        }
    }

    fun getLong(name: String, key: String, df: Long = 0L): Long {
        return preferencesProvider?.getPreferences(name, context)?.getLong(key, df) ?: df
    }

    fun putBoolean(name: String, key: String, value: Boolean) {
        preferencesProvider?.getPreferences(name, context)?.edit()?.run {
            putBoolean(key, value)
            commit()
            apply()
        }
    }

    fun getBoolean(name: String, key: String, df: Boolean): Boolean {
        return preferencesProvider?.getPreferences(name, context)?.getBoolean(key, df) ?: df
    }

    fun clearPreferences(name: String) {
        preferencesProvider?.getPreferences(name, context)?.edit()?.run {
            clear()
            commit()
            apply()
        }
    }

    /**
     * If getToday returns D, key "shows" is stored as "D-shows". On the next day the same key maps
     * to a new entry, which reads 0 until written.
     */
    fun putAdInt(key: String, value: Int) {
        val sp = preferencesProvider?.getPreferences("ADData", context)
        val finalKey = "${ToolBox.getToday()}-$key"
        sp?.edit()?.run {
            putInt(finalKey, value)
            commit()
            apply()
        }
    }

    /**
     * Returns 0 both before init and when today's key has no value yet.
     */
    fun getAdInt(key: String): Int {
        val sp = preferencesProvider?.getPreferences("ADData", context)
        val finalKey = "${ToolBox.getToday()}-$key"
        return sp?.getInt(finalKey, 0) ?: 0
    }

    companion object {
        /**
         * The first getInstance call on any thread creates the one instance under a lock. init is
         * not guarded by that lock, and ExploreApplication.onCreate is where it is called.
         */
        private val singleton: ExploreNet by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ExploreNet() }
        fun getInstance(): ExploreNet = singleton
    }
}

/*
 * Runs the cold-start splash. It shows a loading animation, starts the ad SDK off the main thread
 * and chains network steps that end in navigateNext. checkToken posts a device report, then
 * fetchConfig runs, which starts both the ad preload and fetchRecords. The flags adsLoaded,
 * recordsLoaded, timeUp and navigated are shared between these callbacks and a 10-second timeout.
 * navigateNext moves on once: to NotifServiceActivity while "FastKey" is still true, or else to
 * ExploreActivity, showing a preloaded ad first when one is ready.
 */
package com.fenbetia.explore.view.init

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.ads2.AdLoader2
import app.ads2.AdsCallback
import databinding.GoActivityBinding
import loading.LoadingDrawable
import sdk.AdsSdkInit
import com.gyf.immersionbar.ImmersionBar
import com.fenbetia.explore.ExploreApplication
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.ToolBox
import com.fenbetia.explore.toolbox.VPNConnectManager
import com.fenbetia.explore.toolbox.model.AdsPlace
import com.fenbetia.explore.view.ExploreActivity
import com.fenbetia.explore.view.component.ad.AdsHandlerStatus
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

class GoActivity : AppCompatActivity() {
    var binding: GoActivityBinding? = null
    var loadingDrawable: LoadingDrawable? = null

    /**
     * Bound to the main looper, so the timeout runs on the UI thread, where the flags are read and
     * activities are started.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Set by the preload callback. Together with timeUp it decides whether navigateNext may
     * proceed.
     */
    var adsLoaded = false
    /**
     * Set only by timeoutTask. It lets navigateNext proceed even when no ad has loaded.
     */
    var timeUp = false
    // Set once navigateNext has moved on, so neither the timeout nor a callback moves on again.
    private var navigated = false
    /**
     * Set by the fetchRecords callback, so a preload callback that arrives later knows it must
     * call navigateNext itself.
     */
    private var recordsLoaded = false


    /**
     * Fires once, 10000 ms after onCreate posts it. From then on navigateNext proceeds even
     * without an ad, unless navigated is already set.
     */
    val timeoutTask = object : Runnable {
        override fun run() {
            handler.removeCallbacks(this)
            timeUp = true
            navigateNext()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this, false).transparentStatusBar().init()
        binding = GoActivityBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        loadingDrawable = ToolBox.createLoadingDialog(this)
        binding?.loadingImage?.setImageDrawable(loadingDrawable)
        loadingDrawable?.start()

        // Bounds the whole chain. If the ads never load, timeoutTask forces navigation after 10
        // seconds.
        handler.postDelayed(timeoutTask, 10000L)

        lifecycleScope.launch {
            this@GoActivity.initAdsSdk()
        }

        // The chain runs in order: device report, fetchConfig, then both ad preload and
        // fetchRecords. The fetchRecords callback calls navigateNext, and so does the preload's
        // when it comes later.
        checkToken()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending timeoutTask, so it cannot try to navigate from a destroyed activity.
        handler.removeCallbacksAndMessages(null)
        loadingDrawable?.stop()
        loadingDrawable?.release()
    }

    private fun checkToken() {
        val adsRepository = ExploreNet.getInstance().adsRepository
        // Every later step runs only from this callback. If the repository is null, the chain
        // never starts and only the timeout can move on.
        adsRepository?.postDeviceReport {
            getAppInfo()
            ExploreNet.getInstance().logServerModel?.launchRecordLog(lifecycleScope, "INSTALL_STATUS")
        }
    }

    private fun getAppInfo() {
        ExploreNet.getInstance().adCountdownController?.fetchConfig {
            getAds()
            this@GoActivity.getVpnList()
        }
    }

    private fun getAds() {
        ExploreNet.getInstance().adListController?.fetchAds {
            ExploreNet.getInstance().adsCacheManager?.preloadAds(this, object :
                AdsCallback {
                override fun onCool(adsHandlerStatus: AdsHandlerStatus, coolView: AdLoader2?) {
                    // Moves on here when the records callback has already come and returned early.
                    adsLoaded = true
                    if (recordsLoaded) navigateNext()
                }
            })
        }
    }


    private fun getVpnList() {
        val config = ExploreNet.getInstance().vpnRepository
        config?.fetchRecords {
            VPNConnectManager.getInstance().fetchServerConfig()
            recordsLoaded = true
            this@GoActivity.navigateNext()
        }
    }

    private fun navigateNext() {
        // Returns unless ads have loaded or the timeout has passed; the records callback alone is
        // not enough. Example: records arrive at 3 s and ads at 5 s. The call at 3 s returns here,
        // and the onCool call at 5 s moves on.
        if (navigated || (!timeUp && !adsLoaded)) {
            return
        }
        navigated = true
        // "FastKey" defaults to true. Until NotifServiceActivity stores false, every launch goes
        // to NotifServiceActivity.
        if (ExploreNet.getInstance().getBoolean("BaseData", "FastKey", true)) {
            startActivity(Intent(this@GoActivity, NotifServiceActivity::class.java))
            finish()
        } else {
            // With a preloaded ad, navigation waits for showCool's callback. Without one (the
            // timeout case), the last load time is stamped and ExploreActivity starts at once.
            if (adsLoaded) {
                ExploreNet.getInstance().adsCacheManager?.showCool(
                    this@GoActivity,
                    VPNConnectManager.getInstance().isConnected(),
                    AdsPlace.I_COOL,
                    object :
                        AdsCallback {
                        override fun onCool(
                            adsHandlerStatus: AdsHandlerStatus,
                            coolView: AdLoader2?
                        ) {
                            ToolBox.log("go $adsHandlerStatus", "ADLOG_SHOW")
                            ExploreNet.getInstance().adsCacheManager
                                ?.lastLoadTime = System.currentTimeMillis()
                            when (adsHandlerStatus) {
                                AdsHandlerStatus.ADS_SHOW -> {
                                    startActivity(
                                        Intent(
                                            this@GoActivity,
                                            ExploreActivity::class.java
                                        )
                                    )
                                    finish()
                                    // showLoadedAd is called only after ExploreActivity has been
                                    // started and this activity finished.
                                    coolView?.showLoadedAd(this@GoActivity)
                                }

                                AdsHandlerStatus.ADS_FAIL -> {
                                    startActivity(
                                        Intent(
                                            this@GoActivity,
                                            ExploreActivity::class.java
                                        )
                                    )
                                    finish()
                                }


                                else -> Unit
                            }
                        }
                    })
            } else {
                ExploreNet.getInstance().adsCacheManager
                    ?.lastLoadTime = System.currentTimeMillis()
                startActivity(Intent(this@GoActivity, ExploreActivity::class.java))
                finish()
            }
        }
    }

    /**
     * Moves to Dispatchers.IO before AdsSdkInit.init. Init is skipped when the
     * application or its context is null.
     */
    private suspend fun initAdsSdk() {
        withContext(Dispatchers.IO) {
            val application = ExploreApplication.instance
            val appContext = application?.applicationContext

            if (appContext != null) {
                AdsSdkInit.init(appContext)
            }
        }
    }

}

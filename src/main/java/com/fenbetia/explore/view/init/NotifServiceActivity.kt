/*
 * Shows a notice screen that GoActivity opens while the "FastKey" flag is still true. The close
 * button just finishes. The retry button, guarded against repeat taps, clears "FastKey", stamps
 * "FastTime" and asks the ad cache to show a cached I_COOL ad. The ad callback then stamps the
 * last load time and opens ExploreActivity, whether the ad showed or failed.
 */
package com.fenbetia.explore.view.init

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ads2.AdLoader2
import app.ads2.AdsCallback
import databinding.NotifServiceActivityBinding
import com.gyf.immersionbar.ImmersionBar
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.ToolBox
import com.fenbetia.explore.toolbox.VPNConnectManager
import com.fenbetia.explore.toolbox.model.AdsPlace
import com.fenbetia.explore.view.ExploreActivity
import com.fenbetia.explore.view.component.ad.AdsHandlerStatus

class NotifServiceActivity : AppCompatActivity() {

    /**
     * Null until onCreate inflates the layout; listeners are attached through safe calls.
     */
    var binding: NotifServiceActivityBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this, false).transparentStatusBar().init()
        binding = NotifServiceActivityBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        setupClickListeners()
    }

    private fun setupClickListeners() {
        // Closing here leaves "FastKey" true, so the next GoActivity launch comes back to this
        // screen.
        binding?.closeButton?.setOnClickListener {
            finish()
        }

        binding?.retryButton?.setOnClickListener {
            // Taps that ToolBox.isRepeatClick flags within its 20000 ms window are ignored, so the
            // ad is not requested again.
            if (!ToolBox.isRepeatClick(it, 20000L)) {
                showAds()
            }
        }
    }

    private fun showAds() {
        // Storing false makes later GoActivity launches skip this screen. "FastTime" records
        // when this happened.
        ExploreNet.getInstance().putBoolean("BaseData", "FastKey", false)
        ExploreNet.getInstance().putLong("BaseData", "FastTime", System.currentTimeMillis())

        // No preload is started here; the callback alone decides whether the user moves on.
        ExploreNet.getInstance().adsCacheManager?.showCoolCached(
            this,
            VPNConnectManager.getInstance().isConnected(),
            AdsPlace.I_COOL,
            object :
                AdsCallback {
                override fun onCool(
                    adsHandlerStatus: AdsHandlerStatus,
                    coolView: AdLoader2?
                ) {
                    ToolBox.log("notif $adsHandlerStatus", "ADLOG_SHOW")
                    ExploreNet.getInstance().adsCacheManager
                        ?.lastLoadTime = System.currentTimeMillis()
                    // Any status other than ADS_SHOW or ADS_FAIL keeps the user on this screen,
                    // with "FastKey" already stored as false.
                    when (adsHandlerStatus) {
                        AdsHandlerStatus.ADS_SHOW -> {
                            startActivity(
                                Intent(
                                    this@NotifServiceActivity,
                                    ExploreActivity::class.java
                                )
                            )
                            finish()
                            // showLoadedAd is called only after ExploreActivity has been started
                            // and this activity finished.
                            coolView?.showLoadedAd(this@NotifServiceActivity)
                        }

                        AdsHandlerStatus.ADS_FAIL -> {
                            startActivity(
                                Intent(
                                    this@NotifServiceActivity,
                                    ExploreActivity::class.java
                                )
                            )
                            finish()
                        }


                        else -> Unit
                    }
                }
            })
    }
}

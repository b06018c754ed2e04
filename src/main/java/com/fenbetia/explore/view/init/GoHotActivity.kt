/*
 * Shows a loading screen on a warm return and tries to show an ad at the I_HOT place. It finishes
 * at once while the VPN is connecting. Otherwise finishTask closes it after 5000 ms, and each
 * onResume posts a 2000 ms task that calls showAds. The ad callback clears all pending handler
 * tasks before finishing, so the timeout cannot fire afterwards.
 */
package com.fenbetia.explore.view.init

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.ads2.AdLoader2
import app.ads2.AdsCallback
import databinding.GoActivityBinding
import loading.LoadingDrawable
import com.gyf.immersionbar.ImmersionBar
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.ToolBox
import com.fenbetia.explore.toolbox.VPNConnectManager
import com.fenbetia.explore.toolbox.model.AdsPlace
import com.fenbetia.explore.view.component.ad.AdsHandlerStatus

class GoHotActivity : AppCompatActivity() {
    var binding: GoActivityBinding? = null
    var loadingDrawable: LoadingDrawable? = null

    private var handler = Handler(Looper.getMainLooper())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this, false).transparentStatusBar().init()
        binding = GoActivityBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        loadingDrawable = ToolBox.createLoadingDialog(this)
        binding?.loadingImage?.setImageDrawable(loadingDrawable)
        loadingDrawable?.start()

        // This check runs before the timeout is posted, so a connecting VPN never leaves a pending
        // finishTask.
        if (VPNConnectManager.getInstance().isConnecting()) {
            finish()
            return
        }

        handler.postDelayed(finishTask, 5000L)
    }

    val finishTask = object : Runnable {
        override fun run() {
            handler.removeCallbacks(this)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        loadingDrawable?.stop()
        loadingDrawable?.release()
    }

    /**
     * onResume also runs after onCreate, so the first ad attempt comes about 2000 ms after the
     * screen appears, inside the 5000 ms limit set by finishTask.
     */
    override fun onResume() {
        super.onResume()
        if (VPNConnectManager.getInstance().isConnecting()) {
            finish()
            return
        }
        val newTask = object : Runnable {
            override fun run() {
                handler.removeCallbacks(this)
                showAds()
            }
        }

        handler.postDelayed(newTask, 2000)
    }

    private fun showAds() {
        ExploreNet.getInstance().adsCacheManager?.showCool(
            this,
            VPNConnectManager.getInstance().isConnected(),
            AdsPlace.I_HOT,
            object :
                AdsCallback {
                override fun onCool(
                    adsHandlerStatus: AdsHandlerStatus,
                    coolView: AdLoader2?
                ) {
                    // Any other status leaves the handler's tasks in place, so finishTask still
                    // closes the screen at the 5000 ms mark.
                    when (adsHandlerStatus) {
                        AdsHandlerStatus.ADS_SHOW -> {
                            handler.removeCallbacksAndMessages(null)
                            coolView?.showLoadedAd(this@GoHotActivity)
                            finish()
                        }

                        AdsHandlerStatus.ADS_FAIL -> {
                            handler.removeCallbacksAndMessages(null)
                            finish()
                        }


                        else -> Unit
                    }
                }
            })
    }
}

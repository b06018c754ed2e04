/*
 * Runs a menu screen whose buttons open the service and about screens, web pages or a share
 * chooser, while the back key and the close button share one exit path that may first show an ad.
 * A one-shot flag makes sure that exit path starts only once, however many times back or close is
 * pressed. A broadcast receiver is registered when the view is created and unregistered when the
 * fragment is destroyed. It finishes the host activity whenever ServiceFragment broadcasts the
 * finish action, so a choice made on that screen also closes this menu.
 */
package com.fenbetia.explore.view.fragment

import app.ads2.AdLoader2
import app.ads2.AdsCallback
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import base.BaseFragment
import com.fenbetia.explore.ExploreApplication
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.ToolBox
import com.fenbetia.explore.toolbox.VPNConnectManager
import com.fenbetia.explore.toolbox.model.AdsPlace
import com.fenbetia.explore.view.ExploreActivity
import com.fenbetia.explore.view.component.ad.AdsHandlerStatus
import com.fenbetia.explore.view.h5.WebActivity
import databinding.FragmentMenuBinding

class MenuFragment : BaseFragment() {

    private var binding: FragmentMenuBinding? = null

    /**
     * Reacts only to the finish action that ServiceFragment sends; a null intent or any other
     * action is ignored.
     */
    private val statusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            if (TextUtils.equals("ex.explore.openvpn.FINISH_ACTIVITY", intent.action)) {
                activity?.finish()
            }
        }
    }

    /**
     * Latch for checkAdThenFinish: it starts true, is cleared on the first exit attempt and is
     * never set back.
     */
    private var canFinish = true

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onViewCreated, so the activity stops delivering the
        // finish broadcast once this fragment is gone.
        activity?.unregisterReceiver(statusReceiver)
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentMenuBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner so the callback is removed along with the view; back then
        // takes the same ad-or-finish path as the close button.
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    ToolBox.log("1 mmm")
                    checkAdThenFinish()
                }
            }
        )
        binding?.btnClose?.setOnClickListener { onCloseClick(it) }
        binding?.btnService?.setOnClickListener { openServiceClick(it) }
        binding?.btnPrivacy?.setOnClickListener { openPrivacyPolicy(it) }
        binding?.btnWebsite?.setOnClickListener { openWebsite(it) }
        binding?.btnShare?.setOnClickListener { shareApp(it) }
        binding?.btnAbout?.setOnClickListener { openAbout(it) }
        val filter = IntentFilter()
        filter.addAction("ex.explore.openvpn.FINISH_ACTIVITY")
        // Registered only once the view exists, so a finish broadcast sent before that point is
        // not seen here.
        activity?.registerReceiver(statusReceiver, filter)
    }

    private fun onCloseClick(view: View) {
        checkAdThenFinish()
    }

    private fun openServiceClick(view: View) {
        context?.let {
            // The isMenuEntry extra makes ServiceFragment skip its exit ad and open a dialog as
            // soon as its records load.
            startActivity(
                Intent(it, ExploreActivity::class.java)
                    .putExtra("type", "service")
                    .putExtra("isMenuEntry", true)
            )
        }
    }

    private fun openPrivacyPolicy(view: View) {
        context?.let {
            startActivity(
                Intent(it, WebActivity::class.java)
                    .putExtra("loadUrl", "https://app-site.example/PrivacyPolicy.html")
            )
        }
    }

    private fun openWebsite(view: View) {
        context?.let {
            startActivity(
                Intent(it, WebActivity::class.java)
                    .putExtra("loadUrl", "https://app-site.example")
            )
        }
    }

    private fun shareApp(view: View) {
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            // The shared text is a store listing address built from the running application's
            // package name.
            putExtra(
                Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + ExploreApplication.instance?.packageName
            )
            type = "text/plain"
        }
        activity?.startActivity(Intent.createChooser(shareIntent, "Share"))
    }

    private fun openAbout(view: View) {
        context?.let {
            startActivity(
                Intent(it, ExploreActivity::class.java)
                    .putExtra("type", "about")
            )
        }
    }

    /**
     * Example: on the first press, with an ads manager that allows the menu type, showAd runs; a
     * second press finds canFinish false and returns. With no manager, or a refusal, the activity
     * finishes at once.
     */
    private fun checkAdThenFinish() {
        if (!canFinish) return
        canFinish = false
        val adsCacheManager = ExploreNet.getInstance().adsCacheManager
        if (adsCacheManager != null && adsCacheManager.canShowForType("menu")) {
            showAd()
        } else {
            activity?.finish()
        }
    }

    private fun showAd() {
        context?.let {
            val adsCacheManager = ExploreNet.getInstance().adsCacheManager
            // Passes the current VPN connection state to the ads manager; the outcome arrives
            // later through onCool.
            adsCacheManager?.showCool(
                it,
                VPNConnectManager.getInstance().isConnected(),
                AdsPlace.I_HOME,
                object : AdsCallback {
                    override fun onCool(adsHandlerStatus: AdsHandlerStatus, loader: AdLoader2?) {
                        // ADS_SHOW finishes the activity and then asks the loader to display its
                        // loaded ad on that activity; ADS_FAIL only finishes; any other status
                        // does nothing.
                        when (adsHandlerStatus) {
                            AdsHandlerStatus.ADS_SHOW -> {
                                activity?.finish()
                                activity?.let { act ->
                                    loader?.showLoadedAd(act)
                                }
                            }
                            AdsHandlerStatus.ADS_FAIL -> activity?.finish()
                            else -> {}
                        }
                    }
                }
            )
        }
    }
}

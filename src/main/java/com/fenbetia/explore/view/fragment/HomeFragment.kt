/*
 * Drives one VPN session through the shared VPNConnectManager. connect checks the network and VPN
 * consent, and startLink arms a timeout and prepares the profile. The tunnel listener moves
 * LEVEL_START to LEVEL_CONNECTED, and stopLink or fail take everything down again. The manager's
 * status is the one state every step reads and writes, so late callbacks check it before acting.
 * Results and failures open ExploreActivity with a type extra, after a full-screen ad when one is
 * ready.
 */
package com.fenbetia.explore.view.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.ads2.AdLoader2
import app.ads2.AdsCallback
import base.BaseFragment
import com.fenbetia.explore.R
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.VPNConnectManager
import com.fenbetia.explore.toolbox.datas.Record
import com.fenbetia.explore.toolbox.model.AdsPlace
import com.fenbetia.explore.view.ExploreActivity
import com.fenbetia.explore.view.component.ad.AdsHandlerStatus
import com.google.android.gms.ads.nativead.NativeAd
import databinding.AdContainerBinding
import databinding.FragmentHomeBinding
import ex.explore.openvpn.core.ConnectionStatus
import ex.explore.openvpn.core.VpnTunnel
import java.util.Locale
import sdk.AdsSdkInit

/**
 * The main screen: the selected server, connect/disconnect, the menu, maps and server pages and
 * the B_HOME native ad. It runs the connect flow on VPNConnectManager and the tunnel stand-in, and
 * acts on the VPN_Changer, VPN_Stop, VPN_RESTART and VPN_PRE broadcasts of the other screens.
 */
class HomeFragment : BaseFragment() {

    companion object {
        // Like the VPN service it stands in for, the tunnel outlives this screen
        private var tunnel: VpnTunnel? = null
    }

    /**
     * Set in createContentView and never cleared; every use goes through ?., so a call before the
     * view exists updates nothing.
     */
    private var binding: FragmentHomeBinding? = null
    /**
     * The native ad now in the container; the old one is destroyed when replaced and in onDestroy.
     */
    private var adView: NativeAd? = null

    /**
     * Created as a field because activity result launchers must be registered before the fragment
     * starts. RESULT_OK means the user granted VPN consent; any other result ends on the fail page
     * with code 2.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                startLink()
            } else {
                fail("VPN_P_CANCEL", 2)
            }
        }

    /**
     * A server change makes the sent Record the repository's first record, ends any current link
     * without the result page (stopLink, not disconnect) and connects again.
     */
    private val statusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "ex.explore.openvpn.VPN_Changer" -> {
                    (intent.getSerializableExtra("Record") as? Record)?.let {
                        ExploreNet.getInstance().vpnRepository?.firstRecord = it
                    }
                    showServer()
                    stopLink()
                    connect()
                }
                "ex.explore.openvpn.VPN_Stop" -> disconnect()
                "ex.explore.openvpn.VPN_RESTART", "ex.explore.openvpn.VPN_PRE" -> connect()
            }
        }
    }

    /**
     * CONNECTED only completes an attempt still in progress. NOTCONNECTED fails a pending attempt
     * or ends an established link.
     */
    private val tunnelListener = object : VpnTunnel.Listener {
        override fun onStatus(level: ConnectionStatus) {
            val manager = VPNConnectManager.getInstance()
            if (level == ConnectionStatus.LEVEL_CONNECTED && manager.isConnecting()) {
                onConnected()
            } else if (level == ConnectionStatus.LEVEL_NOTCONNECTED) {
                // A remote that never answers is what the connect timeout stands for
                if (manager.isConnecting()) fail("VPN_OUT_TIME", 0) else disconnect()
            }
        }

        // Keeps the latest totals on the manager for screens opened later and broadcasts them to
        // screens already listening.
        override fun onBytes(bytesIn: Long, bytesOut: Long) {
            VPNConnectManager.getInstance().bytesIn = bytesIn
            VPNConnectManager.getInstance().bytesOut = bytesOut
            activity?.sendBroadcast(
                Intent("ex.explore.openvpn.VPN_Update_Byte")
                    .putExtra("inBytes", bytesIn)
                    .putExtra("outBytes", bytesOut)
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.unregisterReceiver(statusReceiver)
        adView?.destroy()
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reattaches the listener to a tunnel kept from an earlier instance of this fragment, so
        // its updates reach the new views.
        tunnel?.listener = tunnelListener
        binding?.btnConnect?.setOnClickListener {
            // Only LEVEL_NOTCONNECTED starts a connection; during LEVEL_START the button cancels
            // the attempt, and once connected it disconnects.
            if (VPNConnectManager.getInstance().status == ConnectionStatus.LEVEL_NOTCONNECTED) connect() else disconnect()
        }
        binding?.btnMenu?.setOnClickListener { openPage(Intent().putExtra("type", "menu")) }
        binding?.btnMaps?.setOnClickListener { openPage(Intent().putExtra("type", "maps")) }
        binding?.btnService?.setOnClickListener { openPage(Intent().putExtra("type", "service")) }
        val filter = IntentFilter()
        filter.addAction("ex.explore.openvpn.VPN_Changer")
        filter.addAction("ex.explore.openvpn.VPN_Stop")
        filter.addAction("ex.explore.openvpn.VPN_RESTART")
        filter.addAction("ex.explore.openvpn.VPN_PRE")
        activity?.registerReceiver(statusReceiver, filter)
        showAd()
    }

    /**
     * Refreshes on each resume because the server or status may have changed while another page
     * was on top.
     */
    override fun onResume() {
        super.onResume()
        showServer()
        showStatus()
    }

    private fun showServer() {
        val rec = ExploreNet.getInstance().vpnRepository?.firstRecord
        binding?.ivFlag?.setImageBitmap(AdsSdkInit.getFlag((rec?.designationEn ?: "us").lowercase(Locale.getDefault())))
        binding?.tvServerName?.text = rec?.locationNames?.en ?: ""
    }

    private fun showStatus() {
        val manager = VPNConnectManager.getInstance()
        binding?.tvStatus?.setText(
            when {
                manager.isConnecting() -> R.string.connect_status_connecting
                manager.isConnected() -> R.string.connect_success
                else -> R.string.connect_status_disconnected
            }
        )
    }

    private fun openPage(intent: Intent) {
        context?.let { startActivity(intent.setClass(it, ExploreActivity::class.java)) }
    }

    private fun log(upTextStatus: String) {
        ExploreNet.getInstance().logServerModel?.launchRecordLog(lifecycleScope, upTextStatus)
    }

    /**
     * No active network fails at once with code 0. VpnService.prepare returns an Intent only while
     * the user has not yet consented; in that case the system dialog runs first and
     * permissionLauncher continues.
     */
    private fun connect() {
        val act = activity ?: return
        val network = act.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo
        if (network?.isConnected != true) {
            fail("VPN_NON_NETWORK", 0)
            return
        }
        val permission = VpnService.prepare(act)
        if (permission != null) {
            permissionLauncher.launch(permission)
        } else {
            startLink()
        }
    }

    /**
     * LEVEL_START is set before anything asynchronous, so the button, the timeout and the file
     * callback all see an attempt in progress. The timeout fails with code 0 if CONNECTED never
     * arrives.
     */
    private fun startLink() {
        val manager = VPNConnectManager.getInstance()
        manager.status = ConnectionStatus.LEVEL_START
        showStatus()
        manager.startTimeout { fail("VPN_OUT_TIME", 0) }
        manager.handleVpnFile(lifecycleScope, requireActivity().contentResolver, object : VPNConnectManager.SaveCallback {
            override fun onResult(isOk: Boolean) {
                // Cancelled or timed out meanwhile
                if (manager.status != ConnectionStatus.LEVEL_START) return
                val profile = manager.profile
                if (!isOk || profile == null) {
                    fail("VPN_CONFIG_FAIL", 1)
                    return
                }
                // Stored in the companion, so stop and a later fragment instance reach this same
                // tunnel.
                tunnel = VpnTunnel(profile).also {
                    it.listener = tunnelListener
                    it.start()
                }
            }
        })
    }

    /**
     * Cancels the timeout first so it cannot fail a link that has just come up; the byte counters
     * restart at zero for this session.
     */
    private fun onConnected() {
        val manager = VPNConnectManager.getInstance()
        manager.cancelTimeout()
        manager.status = ConnectionStatus.LEVEL_CONNECTED
        manager.bytesIn = 0
        manager.bytesOut = 0
        showStatus()
        log("VPN_ON")
        // Each tick broadcasts a duration update; the timer's own onStop ends the link through
        // disconnect.
        manager.startDurationTimer(object : VPNConnectManager.StatusListener {
            override fun onData(data: String) {
                activity?.sendBroadcast(Intent("ex.explore.openvpn.VPN_Update_Time_Duration"))
            }

            override fun onStop() {
                disconnect()
            }
        })
        showResult(AdsPlace.I_SUCCESS, true)
    }

    private fun disconnect() {
        // The disconnected result page with the I_DIS ad opens only when something was actually
        // ended, so repeated stop broadcasts do nothing.
        if (stopLink()) showResult(AdsPlace.I_DIS, false)
    }

    // Ends a link that is up or coming up, false when there is none
    private fun stopLink(): Boolean {
        val manager = VPNConnectManager.getInstance()
        if (manager.status == ConnectionStatus.LEVEL_NOTCONNECTED) return false
        // Pressing the button during LEVEL_START, for example, logs VPN_CANCEL and still opens the
        // disconnected result page through disconnect.
        log(if (manager.isConnecting()) "VPN_CANCEL" else "VPN_OFF")
        teardown()
        return true
    }

    /**
     * Shared by stopLink and fail, so both leave the same idle state: no timeout, no duration
     * timer, no tunnel.
     */
    private fun teardown() {
        val manager = VPNConnectManager.getInstance()
        // Set first: stopDurationTimer calls the timer's onStop, which disconnects when not yet stopped
        manager.status = ConnectionStatus.LEVEL_NOTCONNECTED
        manager.cancelTimeout()
        manager.stopDurationTimer()
        tunnel?.stop()
        // Clearing the reference makes the next startLink build a fresh tunnel and keeps
        // onViewCreated from wiring a stopped one.
        tunnel = null
        showStatus()
    }

    /**
     * isFail tells the fail page the case, as the callers pass it: 0 for no network or a timeout,
     * 1 for a bad config, 2 for refused consent.
     */
    private fun fail(upTextStatus: String, isFail: Int) {
        log(upTextStatus)
        teardown()
        openPage(Intent().putExtra("type", "fail").putExtra("isFail", isFail))
    }

    /**
     * ADS_SHOW opens the result page and then shows the ad over it, and ADS_FAIL opens the page
     * alone. When showCool yields null, or there is no cache manager, the page opens directly.
     * Other statuses open nothing here.
     */
    private fun showResult(place: AdsPlace, isSuccess: Boolean) {
        val act = activity ?: return
        val intent = Intent(act, ExploreActivity::class.java)
            .putExtra("type", "result")
            .putExtra("isSuccess", isSuccess)
        ExploreNet.getInstance().adsCacheManager?.showCool(act, isSuccess, place, object : AdsCallback {
            override fun onCool(adsHandlerStatus: AdsHandlerStatus, coolView: AdLoader2?) {
                when (adsHandlerStatus) {
                    AdsHandlerStatus.ADS_SHOW -> {
                        act.startActivity(intent)
                        // The ad is shown over the result screen, as GoActivity does
                        coolView?.showLoadedAd(act)
                    }

                    AdsHandlerStatus.ADS_FAIL -> act.startActivity(intent)
                    else -> {}
                }
            }
        }) ?: act.startActivity(intent)
    }

    /**
     * A placeholder fills the container until an ad arrives; the connected state is passed along
     * to showBanan.
     */
    private fun showAd() {
        binding?.adContainer?.addView(AdContainerBinding.inflate(layoutInflater).root)
        ExploreNet.getInstance().adsCacheManager?.showBanan(
            this,
            VPNConnectManager.getInstance().isConnected(),
            AdsPlace.B_HOME,
            object : AdsCallback {
                override fun onBanan(adsHandlerStatus: AdsHandlerStatus, bananView: NativeAd?) {
                    when (adsHandlerStatus) {
                        AdsHandlerStatus.ADS_SHOW -> {
                            binding?.adContainer?.visibility = View.VISIBLE
                            adView?.destroy()
                            adView = bananView
                            ExploreNet.getInstance().adsCacheManager?.lastLoadTime = System.currentTimeMillis()
                            ExploreNet.getInstance().adsCacheManager?.bindNativeAd(
                                context,
                                bananView,
                                binding?.adContainer,
                                ExploreNet.getInstance().adListController?.findAdForPlace(AdsPlace.B_HOME)?.layoutType
                                    ?: 2,
                                true
                            )
                        }

                        AdsHandlerStatus.ADS_FAIL, AdsHandlerStatus.ADS_CLICK -> {
                            // A failed or clicked ad hides the container, so a clicked ad does not
                            // stay on screen.
                            binding?.adContainer?.visibility = View.GONE
                        }

                        else -> {}
                    }
                }
            })
    }
}

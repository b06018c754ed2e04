/*
 * Shows the outcome of a VPN connection, chosen by the hosting activity's "isSuccess" extra, with
 * server details, traffic counters, elapsed time and a native ad. On success, statusReceiver is
 * registered so byte and duration broadcasts keep the counters live until onDestroyView
 * unregisters it. On failure, the counters are filled once from VPNConnectManager. showAd binds a
 * native ad from the ads cache manager into the adView container. Leaving the success screen goes
 * through exitWithAd, which requests a showCool ad and finishes the activity once that request
 * fails or shows.
 */
package com.fenbetia.explore.view.fragment.result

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
import com.google.android.gms.ads.nativead.NativeAd
import base.BaseFragment
import com.fenbetia.explore.R
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.ToolBox
import com.fenbetia.explore.toolbox.VPNConnectManager
import com.fenbetia.explore.toolbox.model.AdsPlace
import com.fenbetia.explore.view.component.ad.AdsHandlerStatus
import java.util.Locale
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import databinding.AdContainerBinding
import databinding.FragmentResultBinding
import sdk.AdsSdkInit
import app.ads2.AdLoader2
import app.ads2.AdsCallback

/**
 * VPN连接失败或连接成功状态，主要显示该状态及VPN情况，广告等
 */
class ResultFragment : BaseFragment() {

    private var binding: FragmentResultBinding? = null
    /**
     * Holds the last NativeAd shown here. It is destroyed before being replaced and again in
     * onDestroyView, so at most one stays referenced.
     */
    private var adView: NativeAd? = null
    /**
     * Inflated without a parent in onCreateView, then added to the adView container by showAd.
     */
    private var headerBinding: AdContainerBinding? = null

    /**
     * Stays true until onViewCreated reads the extra. It also decides whether onDestroyView
     * unregisters statusReceiver, so it must not change after registration.
     */
    private var isSuccess = true
    /**
     * A one-shot guard. It is never set back to true, so only the first back press or back-button
     * tap starts exitWithAd, and later ones return at once.
     */
    private var canExit = true

    override fun onDestroyView() {
        super.onDestroyView()
        adView?.destroy()
        // Only the success screen registered the receiver, in onViewCreated.
        if (isSuccess) activity?.unregisterReceiver(statusReceiver)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentResultBinding.inflate(inflater, container, false)
        headerBinding = AdContainerBinding.inflate(LayoutInflater.from(context))
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered before isSuccess is assigned, which still works because the callback reads
        // isSuccess when back is pressed.
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    ToolBox.log("1 mmm")
                    if (isSuccess) {
                        exitWithAd()
                    } else {
                        activity?.finish()
                    }

                }
            })

        // A missing extra or a missing activity both count as success.
        isSuccess = activity?.intent?.getBooleanExtra("isSuccess", true) ?: true
        if (isSuccess) {
            binding?.run {
                resultImgStates.setImageResource(R.drawable.statistic_state_success)
                resultBtnContent.setImageResource(R.drawable.next_btn_success)
                tvConnectionStatus.setText(R.string.square_connection_succeeded)
            }
            val intentFilter = IntentFilter()
            intentFilter.addAction("ex.explore.openvpn.VPN_Update_Byte")
            intentFilter.addAction("ex.explore.openvpn.VPN_Update_Time_Duration")
            activity?.registerReceiver(statusReceiver, intentFilter)
        } else {
            binding?.run {
                resultImgStates.setImageResource(R.drawable.statistic_state_failure)
                resultBtnContent.setImageResource(R.drawable.next_btn_failure)
                tvConnectionStatus.setText(R.string.square_connection_failed)
                // On failure, duration and traffic are read once from VPNConnectManager, and no
                // receiver updates them afterwards.
                tvTimeDuration.text = ToolBox.formatDuration(VPNConnectManager.getInstance().durationMillis)
            }
            val connectManager = VPNConnectManager.getInstance()
            showTraffic(connectManager.bytesIn, true)
            showTraffic(connectManager.bytesOut, false)
        }

        bindClicks()
        updateServerInfo()
        showAd()
    }

    // Shows a byte count scaled to B, kB, MB or GB
    private fun showTraffic(bytes: Long, down: Boolean) {
        val units = arrayOf("B", "kB", "MB", "GB")
        // For 1536 bytes, ln(1536)/ln(1024) ≈ 1.06 gives 1, so 1536/1024 = 1.5 is shown as "1.5"
        // with unit "kB".
        val digitGroups = (ln(bytes.toDouble()) / ln(1024.0)).toInt()
        // For 0 bytes, ln gives -Infinity, toInt gives Int.MIN_VALUE and the clamp gives 0, so "0"
        // and "B" are shown. Values of 1024 GB or more stay in GB, for example "1024.0".
        val number = max(0, min(digitGroups, units.size - 1))
        val flow = (bytes / 1024.0.pow(number.toDouble())).toFloat()
        val unit = units[number]
        // String.format uses the default locale, so the decimal separator may be a comma.
        val flowString = if (number > 0) "%.1f" else "%.0f"
        if (down) {
            binding?.tvTrafficDownUnit?.text = unit
            binding?.tvTrafficDown?.text = String.format(flowString, flow)
        } else {
            binding?.tvTrafficUpUnit?.text = unit
            binding?.tvTrafficUp?.text = String.format(flowString, flow)
        }
    }


    private val statusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) return
            // TextUtils.equals accepts a null action, so an intent without one matches neither
            // branch.
            if (TextUtils.equals("ex.explore.openvpn.VPN_Update_Byte", intent.action)) {
                // Missing extras default to 0, which showTraffic renders as "0 B".
                val bytesIn = intent.getLongExtra("inBytes", 0)
                val bytesOut = intent.getLongExtra("outBytes", 0)
                showTraffic(bytesIn, true)
                showTraffic(bytesOut, false)
            } else if (TextUtils.equals("ex.explore.openvpn.VPN_Update_Time_Duration", intent.action)) {
                // The intent only triggers the refresh; the duration itself comes from
                // VPNConnectManager.
                binding?.tvTimeDuration?.text =
                    ToolBox.formatDuration(VPNConnectManager.getInstance().durationMillis)
            }
        }

    }

    private fun bindClicks() {
        binding?.run {
            btnBack.setOnClickListener {
                if (isSuccess) {
                    exitWithAd()
                } else {
                    activity?.finish()
                }
            }
        }
    }

    private fun updateServerInfo() {
        val rec = ExploreNet.getInstance().vpnRepository?.firstRecord
        // With no first record or no designationEn, "us" is used. The lowercased code is the key
        // for getFlag, and a null flag leaves the image unchanged.
        val nation = (rec?.designationEn ?: "us").lowercase(Locale.getDefault())
        AdsSdkInit.getFlag(nation)?.let {
            binding?.imgServerNation?.setImageBitmap(it)
        }
        binding?.tvServerName?.text = rec?.locationNames?.en ?: ""
        // In test mode, the IP comes from ToolBox.getIpByCountry for the same code; otherwise it
        // comes from the record's siteIp, or is empty. "IP" is prepended with no separator.
        if (ExploreNet.getInstance().isTest) {
            binding?.tvServerIP?.text = "IP" + ToolBox.getIpByCountry(nation)
        } else {
            binding?.tvServerIP?.text = "IP" + (rec?.siteIp ?: "")
        }
        // Read once here; statusReceiver never refreshes these two fields.
        binding?.tvDownTime?.text = VPNConnectManager.getInstance().attemptCount.toString() + "ms"
        binding?.tvLoss?.text = VPNConnectManager.getInstance().level.toString() + "%"

    }

    private fun showAd() {
        headerBinding?.let {
            // The header is attached before the request, so the container already holds it when
            // the ad is bound.
            binding?.adView?.addView(it.root)
        }
        ExploreNet.getInstance().adsCacheManager?.showBanan(
            this,
            VPNConnectManager.getInstance().isConnected(),
            AdsPlace.B_RESULT,
            object : AdsCallback {
                override fun onBanan(adsHandlerStatus: AdsHandlerStatus, bananView: NativeAd?) {
                    when (adsHandlerStatus) {
                        // Both a failed load and a click hide the whole ad container.
                        AdsHandlerStatus.ADS_FAIL -> {
                            binding?.adView?.visibility = View.GONE
                        }

                        AdsHandlerStatus.ADS_CLICK -> {
                            binding?.adView?.visibility = View.GONE

                        }

                        AdsHandlerStatus.ADS_SHOW -> {
                            binding?.adView?.visibility = View.VISIBLE
                            // The previous ad is destroyed before the new one is stored, so
                            // onDestroyView only has to release the current one.
                            adView?.destroy()
                            adView = bananView
                            ExploreNet.getInstance().adsCacheManager?.lastLoadTime = System.currentTimeMillis()
                            context?.let {
                                ExploreNet.getInstance().adsCacheManager?.bindNativeAd(
                                    it,
                                    bananView,
                                    binding?.adView,
                                    ExploreNet.getInstance().adListController?.findAdForPlace(AdsPlace.B_RESULT)?.layoutType
                                        ?: 2,
                                    true
                                )
                            }
                        }

                        else -> {}
                    }
                }

            })

    }

    private fun exitWithAd() {
        if (!canExit) {
            return
        }
        canExit = false
        // Inside run, this is the activity passed to showCool. Inside the callback, this is the
        // AdsCallback, which is why the fragment is reached through this@ResultFragment.
        activity?.run {
            ExploreNet.getInstance().adsCacheManager?.showCool(
                this,
                VPNConnectManager.getInstance().isConnected(),
                AdsPlace.I_RESULT_BACK,
                object : AdsCallback {
                    override fun onCool(adsHandlerStatus: AdsHandlerStatus, coolView: AdLoader2?) {
                        when (adsHandlerStatus) {
                            AdsHandlerStatus.ADS_FAIL -> {
                                this@ResultFragment.activity?.finish()
                            }

                            // finish() only schedules the activity's end, so the activity is still
                            // available to pass to showLoadedAd. Any status other than fail or
                            // show leaves the screen open with canExit still false.
                            AdsHandlerStatus.ADS_SHOW -> {
                                this@ResultFragment.activity?.finish()
                                this@ResultFragment.activity?.let { coolView?.showLoadedAd(it) }

                            }

                            else -> {}
                        }
                    }

                })
        }
    }
}

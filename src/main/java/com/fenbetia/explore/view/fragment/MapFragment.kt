/*
 * Shows IP-based location details beside a Google Maps WebView the user cannot touch, plus a
 * native banner and an exit interstitial. The view registers the back handler, sets up the
 * WebView, requests IP info, and adds the banner only while VPNConnectManager reports a
 * connection. The map URL loads only once the IP info response has filled the text fields. Leaving
 * goes through exitOrShowAd, which runs once and either shows an interstitial or finishes the
 * activity.
 */
package com.fenbetia.explore.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import app.ads2.AdLoader2
import app.ads2.AdsCallback
import com.google.android.gms.ads.nativead.NativeAd
import base.BaseFragment
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.ToolBox
import com.fenbetia.explore.toolbox.VPNConnectManager
import com.fenbetia.explore.toolbox.model.AdsPlace
import com.fenbetia.explore.view.component.ad.AdsHandlerStatus
import sdk.AdsSdkInit
import app.net.ApiCallback
import databinding.AdContainerBinding
import databinding.MapBinding
import java.lang.reflect.Type
import java.util.Locale
import app.model.IpInfo
import model.IpInfoResponse
import retrofit2.Call

class MapFragment : BaseFragment() {

    private var binding: MapBinding? = null
    /**
     * Inflated without a parent in createContentView and attached to adContainer only when
     * showBannerAd runs.
     */
    private var adBinding: AdContainerBinding? = null

    /**
     * One-shot guard for exitOrShowAd; the first exit attempt clears it, and nothing shown here
     * sets it back.
     */
    private var canExit = true

    /**
     * The native ad currently bound to adContainer; a replaced ad is destroyed first, and
     * onDestroy destroys the last one.
     */
    private var adView: NativeAd? = null

    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    override fun createContentView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = MapBinding.inflate(inflater, container, false)
        adBinding = AdContainerBinding.inflate(LayoutInflater.from(context))
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ToolBox.log("onViewCreated " + MapFragment::class.java.simpleName)
        // Registered with viewLifecycleOwner, so it is removed when the view is destroyed; while
        // canExit is false, it still consumes back but does nothing.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                ToolBox.log("1 ddd")
                exitOrShowAd()
            }
        })
        bindClickListeners()
        setupWebView()
        loadSiteInfo()
        if (VPNConnectManager.getInstance().isConnected()) {
            showBannerAd()
        }
    }

    private fun bindClickListeners() {
        binding?.btnBack?.setOnClickListener { onExitClick(it) }
        binding?.btnRefresh?.setOnClickListener { onRetryClick(it) }
    }

    private fun onExitClick(view: View) {
        exitOrShowAd()
    }

    private fun onRetryClick(view: View) {
        loadSiteInfo()
    }

    private fun setupWebView() {
        with(binding?.webView?.getSettings()) {
            this?.javaScriptEnabled = true
            this?.loadsImagesAutomatically = true
            this?.builtInZoomControls = true
            this?.setSupportZoom(true)
            this?.setNeedInitialFocus(true)
            this?.useWideViewPort = false
        }
        binding?.webView?.setWebViewClient(MapWebViewClient())
        // Returning true consumes every touch, so the user cannot pan or zoom the map despite the
        // zoom settings above.
        binding?.webView?.setOnTouchListener { view, event -> consumeTouch(view, event) }
    }

    private fun consumeTouch(view: View, event: MotionEvent): Boolean {
        return true
    }

    private fun loadSiteInfo() {
        // With no region settings, localProxy counts as 1, which forces an empty ip. siteIp is
        // used only when connected and localProxy is not 1.
        val connection = ExploreNet.getInstance().adCountdownController?.settings?.localProxy ?: 1
        val ip =
            if (VPNConnectManager.getInstance().isConnected() && connection != 1) ExploreNet.getInstance().vpnRepository?.firstRecord?.siteIp else ""
        // A null firstRecord or siteIp also becomes an empty ip string.
        ExploreNet.getInstance().adsRepository?.fetchIpInfo(
            ip ?: "",
            object : ApiCallback<IpInfoResponse>() {
                override fun resultType(): Type {
                    return ResultTypeToken().type
                }

                // Errors are swallowed, leaving the previous values on screen; btnRefresh calls
                // loadSiteInfo again to retry.
                override fun onError(call: Call<String>, e: Throwable) {}

                override fun onResult(result: IpInfoResponse?) {
                    showInfo(result?.info)
                }

            })
    }

    private fun showInfo(result: IpInfo?) {
        // A null result gives 0 for both, so the labels read Lat:0 and Lng:0 and the map loads at
        // @0,0,11z. The Lat label is filled from the altitude field.
        val latitude = result?.altitude ?: 0
        val longitude = result?.longitude ?: 0
        binding?.tvLat?.setText("Lat:" + latitude)
        binding?.tvLng?.setText("Lng:" + longitude)
        // Defaults to "us" for both the flag and the test IP lookup, and is lowercased with the
        // default locale before each.
        val name = result?.countryCode ?: "us"
        AdsSdkInit.getFlag(name.lowercase(Locale.getDefault()))?.let {
            binding?.ivFlag?.setImageBitmap(it)
        }
        // The title falls back to an empty string, while the detail fields below fall back to
        // "--".
        binding?.tvTitle?.setText(result?.landscape ?: "")
        // In test mode the IP shown comes from ToolBox.getIpByCountry, not from the response.
        if (ExploreNet.getInstance().isTest) {
            binding?.tvIp?.setText("IP" + ToolBox.getIpByCountry(name.lowercase(Locale.getDefault())))
        } else {
            // No separator is added, so the text is "IP" followed directly by the value.
            binding?.tvIp?.setText("IP" + (result?.ipNumer ?: ""))

        }
        binding?.tvLandscape?.setText(result?.landscape ?: "--")
        binding?.tvContinent?.setText(result?.continentSize ?: "--")
        binding?.tvUrbanize?.setText(result?.urbanize ?: "--")
        binding?.tvMail?.setText(result?.mailNum ?: "--")
        binding?.tvZone?.setText(result?.dayZone ?: "--")
        binding?.tvMeasure?.setText(result?.measure ?: "--")
        // The URL centres the map on the coordinates at zoom 11; it loads only after a response
        // arrives, never on error.
        binding?.webView?.loadUrl("https://www.google.com/maps/@" + latitude + "," + longitude + ",11z")
    }

    private fun exitOrShowAd() {
        if (!canExit) return
        // Cleared before the ad check, so repeated back presses or clicks during the ad flow
        // cannot start a second ad or finish twice.
        canExit = false
        // A null adsCacheManager, or a refusal for "maps", finishes the activity without an ad.
        if (ExploreNet.getInstance().adsCacheManager?.canShowForType("maps") == true) {
            showInterstitialAd()
        } else {
            activity?.finish()
        }
    }

    private fun showBannerAd() {
        val mView = adBinding
        if (mView != null) {
            // Attaches the inflated ad layout before requesting the ad; the callback then sets the
            // container's visibility.
            binding?.adContainer?.addView(mView.root)
        }
        ExploreNet.getInstance().adsCacheManager?.showBanan(
            this,
            VPNConnectManager.getInstance().isConnected(),
            AdsPlace.B_MAPS,
            object : AdsCallback {
                override fun onBanan(status: AdsHandlerStatus, view: NativeAd?) {
                    when (status) {
                        AdsHandlerStatus.ADS_SHOW -> {
                            binding?.adContainer?.visibility = View.VISIBLE
                            // Destroys the previous native ad before keeping the new one, so only
                            // one is held at a time.
                            adView?.destroy()
                            adView = view
                            ExploreNet.getInstance().adsCacheManager?.lastLoadTime = System.currentTimeMillis()
                            context?.let {
                                // The layout type comes from the B_MAPS ad config and falls back
                                // to 2 when the controller or the entry is missing.
                                ExploreNet.getInstance().adsCacheManager?.bindNativeAd(
                                    it,
                                    view,
                                    binding?.adContainer,
                                    ExploreNet.getInstance().adListController?.findAdForPlace(AdsPlace.B_MAPS)?.layoutType
                                        ?: 2,
                                    true
                                )
                            }
                        }

                        // A failed load or a click hides the container; other statuses leave it as
                        // it is.
                        AdsHandlerStatus.ADS_FAIL -> {
                            binding?.adContainer?.visibility = View.GONE
                        }
                        AdsHandlerStatus.ADS_CLICK -> {
                            binding?.adContainer?.visibility = View.GONE
                        }
                        else -> {}
                    }
                }

            }
        )
    }

    private fun showInterstitialAd() {
        activity?.let {
            // Only ADS_SHOW and ADS_FAIL end the screen; any other status leaves the activity
            // open.
            ExploreNet.getInstance().adsCacheManager?.showCool(
                it,
                VPNConnectManager.getInstance().isConnected(),
                AdsPlace.I_HOME,
                object : AdsCallback {
                    override fun onCool(status: AdsHandlerStatus, view: AdLoader2?) {
                        when (status) {
                            AdsHandlerStatus.ADS_SHOW -> {
                                // The activity is finished first and then passed to showLoadedAd
                                // to display the interstitial.
                                activity?.let { act ->
                                    act.finish()
                                    view?.showLoadedAd(act)
                                }
                            }

                            AdsHandlerStatus.ADS_FAIL -> {
                                activity?.finish()
                            }
                            else -> {}
                        }
                    }
                }
            )
        }
    }
}

/*
 * Wraps one interstitial from the Google Mobile Ads SDK: building an AdLoader2 starts the load at
 * once, with the unit id chosen by onLink, and logs load events through ExploreNet's
 * logServerModel. Results go to whatever listener is set when the SDK callback arrives, which is
 * why callers assign listener right after construction. showLoadedAd installs full-screen
 * callbacks that forward to that same listener and then shows the ad; it does nothing if no ad has
 * loaded.
 */
package app.ads2

import android.app.Activity
import android.content.Context
import com.facebook.appevents.AppEventsLogger
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.model.AdsPlace
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import java.math.BigDecimal
import java.util.Currency

class AdLoader2(context: Context, val onLink: Boolean) {
    interface AdListener {
        fun onAdLoaded(ad: AdLoader2)
        fun onLoadError(loadError: LoadAdError)
        fun onShowError(showError: AdError)
        fun onAdClicked()
        fun onAdShowing()
        fun onAdDismiss()
    }

    /**
     * Construction time in milliseconds, which is also when the load request starts.
     */
    val loadTime = System.currentTimeMillis()
    var loadedAd: InterstitialAd? = null
    var listener: AdListener? = null
    var adsId: String = ""
        private set
    /**
     * The ad_load event in init always logs I_COOL, since this default is set before init runs and
     * callers can only change it afterwards; later events log the place callers assigned.
     */
    var place: AdsPlace = AdsPlace.I_COOL

    init {
        // Empty when the controller or its id is missing; the load is still issued with that id.
        adsId = (if (onLink) ExploreNet.getInstance().adListController?.successAdId else ExploreNet.getInstance().adListController?.coolAdId) ?: ""
        ExploreNet.getInstance().logServerModel?.logAdEvent("ad_load", adsId, this.place)
        InterstitialAd.load(context, adsId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(loadError: LoadAdError) {
                ExploreNet.getInstance().logServerModel?.logAdEvent("ad_load_failed", adsId, place)
                listener?.onLoadError(loadError)
            }

            override fun onAdLoaded(ad: InterstitialAd) {
                ExploreNet.getInstance().logServerModel?.logAdEvent("ad_load_success", adsId, place)
                loadedAd = ad
                listener?.onAdLoaded(this@AdLoader2)
            }
        })
    }

    fun showLoadedAd(activity: Activity) {
        loadedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                ExploreNet.getInstance().logServerModel?.logAdEvent("ad_show", adsId, place)
                listener?.onAdShowing()
                // Paid events are reported only for connected-state ads
                if (onLink) {
                    // Paid events are hooked only once the ad is showing.
                    loadedAd?.setOnPaidEventListener { value ->
                        ExploreNet.getInstance().logServerModel?.logAdValue(value, adsId, "3")
                        if (!ExploreNet.getInstance().isTest) {
                            // Converts micros to currency units, for example 1,500,000 micros
                            // becomes 1.5; skipped when ExploreNet is in test mode.
                            AppEventsLogger.newLogger(activity).logPurchase(
                                    BigDecimal(value.valueMicros).divide(BigDecimal(1e6)),
                                    Currency.getInstance(value.currencyCode)
                            )
                        }
                    }
                }
            }

            override fun onAdDismissedFullScreenContent() {
                listener?.onAdDismiss()
            }

            override fun onAdFailedToShowFullScreenContent(showError: AdError) {
                listener?.onShowError(showError)
            }

            override fun onAdClicked() {
                listener?.onAdClicked()
            }
        }
        // The callback is set before show so that no full-screen event is missed.
        loadedAd?.show(activity)
    }
}

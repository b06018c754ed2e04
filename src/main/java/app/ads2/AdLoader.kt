/*
 * Wraps one Google Mobile Ads native ad request. Construction picks a unit id, starts the load at
 * once, and reports load, failure, impression and click through AdLoadListener, logging each stage
 * through ExploreNet's log model. The caller assigns listener and place after construction. The
 * object then lives on as a cache entry holding loadedAd until it is shown.
 */
package app.ads2

import android.content.Context
import com.facebook.appevents.AppEventsLogger
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.model.AdsPlace
import java.math.BigDecimal
import java.util.Currency
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdLoader(context: Context, isResult: Boolean) {

    interface AdLoadListener {
        fun onAdShowing()
        fun onAdLoaded(ad:AdLoader)
        fun onAdFailed(error: LoadAdError)
        fun onAdClicked()
    }

    /**
     * Taken at construction, before the request below is issued.
     */
    val loadTime: Long = System.currentTimeMillis()

    var adsId: String = ""
        private set

    var loadedAd: NativeAd? = null
        private set

    var listener: AdLoadListener? = null
    var place: AdsPlace = AdsPlace.B_HOME

    init {
        // A missing controller or id yields an empty string, and the request is still built with
        // it.
        adsId = ExploreNet.getInstance().adListController?.pickNativeId(isResult) ?: ""
        // place still holds B_HOME here, because callers can only assign it after the constructor
        // returns.
        ExploreNet.getInstance().logServerModel?.logAdEvent("ad_load", adsId, place)
        val videoOptions = NativeAdOptions.Builder()
            .setVideoOptions(VideoOptions.Builder()
                .setStartMuted(true)
                .build())
            .build()

        // Success goes through onLoadSuccess, which stores the ad before notifying, so onAdLoaded
        // can already read loadedAd.
        val adLoader = com.google.android.gms.ads.AdLoader.Builder(context, adsId).forNativeAd {
            onLoadSuccess(it)
        }.withNativeAdOptions(videoOptions)
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    listener?.onAdFailed(adError)
                    ExploreNet.getInstance().logServerModel?.logAdEvent("ad_load_failed", adsId, place)
                }

                override fun onAdImpression() {
                    listener?.onAdShowing()
                    ExploreNet.getInstance().logServerModel?.logAdEvent("ad_show", adsId, place)
                    // Revenue reporting is attached only for result loads and only once an
                    // impression has fired; while loadedAd is null the safe call attaches nothing.
                    if (isResult) loadedAd?.setOnPaidEventListener { adValue: AdValue ->
                        ExploreNet.getInstance().logServerModel?.logAdValue(adValue, adsId, "0")

                        //上报 fb value
                        if (!ExploreNet.getInstance().isTest) {
                            // valueMicros is divided by one million, e.g. 1,500,000 micros becomes
                            // 1.5 in the ad's currency; dividing by a power of ten always
                            // terminates, so divide without a scale does not throw.
                            AppEventsLogger.newLogger(context).logPurchase(
                                BigDecimal(adValue.valueMicros).divide(
                                    BigDecimal(1E06)
                                ), Currency.getInstance(
                                    adValue.currencyCode
                                )
                            )
                        }
                    }
                }

                override fun onAdClicked() {
                    listener?.onAdClicked()
                }
            })
            .build()

        // Loading starts inside the constructor, so listener is still null at this point; any
        // callback arriving before the caller sets it is dropped by the safe calls.
        adLoader.loadAd(AdRequest.Builder().build())

    }

    private fun onLoadSuccess(ad: NativeAd) {
        ExploreNet.getInstance().logServerModel?.logAdEvent("ad_load_success", adsId, place)
        loadedAd = ad
        listener?.onAdLoaded(this)
    }
}

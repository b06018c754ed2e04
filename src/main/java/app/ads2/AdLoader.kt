package app.ads2

import android.content.Context
import com.facebook.appevents.AppEventsLogger
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.model.AdsPlace
import java.math.BigDecimal
import java.util.Currency
import n4.d_2
import n4.j_2
import n4.t_2

/**
 * Starts one ad request as soon as it is built. Callbacks go to whatever listener is set when they
 * fire and are dropped while it is null.
 */
class AdLoader(context: Context, isResult: Boolean) {

    interface AdLoadListener {
        fun onAdShowing()
        fun onAdLoaded(ad:AdLoader)
        fun onAdFailed(error: j_2)
        fun onAdClicked()
    }

    val loadTime: Long = System.currentTimeMillis()

    var adsId: String = ""
        private set

    var loadedAd: b5.a_2? = null
        private set

    var listener: AdLoadListener? = null
    var place: AdsPlace = AdsPlace.B_HOME

    init {
        adsId = ExploreNet.instance.statisticsManager?.pickResultText(isResult) ?: ""
        // place is still the default B_HOME here, because callers can only set it after
        // construction.
        ExploreNet.instance.logServerModel?.logAdEvent("ad_load", adsId, place)
        val videoOptions = b5.b_2.a_2()
            .h(t_2.a_2()
                .b(true)
                .a())
            .a()

        val adLoader = d_2.a_2(context, adsId).c {
            onLoadSuccess(it)
        }.f(videoOptions)
            .e(object : n4.b_2() {
                override fun g(adError: j_2) {
                    listener?.onAdFailed(adError)
                    ExploreNet.instance.logServerModel?.logAdEvent("ad_load_failed", adsId, place)
                }

                override fun l() {
                    listener?.onAdShowing()
                    ExploreNet.instance.logServerModel?.logAdEvent("ad_show", adsId, place)
                    // Paid value is reported only for result ads.
                    if (isResult) loadedAd?.g { adValue: n4.g_2 ->
                        ExploreNet.instance.logServerModel?.logAdValue(adValue, adsId, "0")

                        //上报 fb value
                        if (!ExploreNet.instance.isTest) {
                            // The value comes in millionths of the currency, so 2500000 logs 2.5.
                            // Dividing by a power of ten always terminates, so divide needs no
                            // rounding mode.
                            AppEventsLogger.newLogger(context).logPurchase(
                                BigDecimal(adValue.c()).divide(
                                    BigDecimal(1E06)
                                ), Currency.getInstance(
                                    adValue.a()
                                )
                            )
                        }
                    }
                }

                override fun u() {
                    listener?.onAdClicked()
                }
            })
            .a()

        adLoader.a(n4.e_2.a_2().c())

    }

    private fun onLoadSuccess(ad: b5.a_2) {
        ExploreNet.instance.logServerModel?.logAdEvent("ad_load_success", adsId, place)
        // Stored before the callback so the listener can read loadedAd.
        loadedAd = ad
        listener?.onAdLoaded(this)
    }
}

package app.ads2

import android.app.Activity
import android.content.Context
import com.facebook.appevents.AppEventsLogger
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.model.AdsPlace
import n4.a_2
import n4.e_2
import n4.i_2
import n4.j_2

import java.math.BigDecimal
import java.util.Currency

/**
 * Each instance starts one load on construction. Callbacks reach whatever listener holds when they
 * fire, so it can be swapped after loading.
 */
class AdLoader2(context: Context, val onLink: Boolean) {
    interface AdListener {
        fun onAdLoaded(ad: AdLoader2)
        fun onLoadError(loadError: j_2)
        fun onShowError(showError: a_2)
        fun onAdClicked()
        fun onAdShowing()
        fun onAdDismiss()
    }

    val loadTime = System.currentTimeMillis()
    var loadedAd: x4.a_2? = null
    var listener: AdListener? = null
    var adsId: String = ""
        private set
    var place: AdsPlace = AdsPlace.I_COOL

    init {
        adsId = (if (onLink) ExploreNet.instance.exploreModel?.successText else ExploreNet.instance.exploreModel?.coolText) ?: ""
        // place is still its default I_COOL here; the later load callbacks log whatever place was
        // set since.
        ExploreNet.instance.logServerModel?.logAdEvent("ad_load", adsId, this.place)
        x4.a_2.b(context, adsId, e_2.a_2().c(), object : x4.b_2() {
            override fun a(loadError: j_2) {
                ExploreNet.instance.logServerModel?.logAdEvent("ad_load_failed", adsId, place)
                listener?.onLoadError(loadError)
            }

            override fun b(ad: x4.a_2) {
                ExploreNet.instance.logServerModel?.logAdEvent("ad_load_success", adsId, place)
                loadedAd = ad
                listener?.onAdLoaded(this@AdLoader2)
            }
        })
    }

    fun showLoadedAd(activity: Activity) {
        loadedAd?.c(object : i_2() {
            override fun d() {
                ExploreNet.instance.logServerModel?.logAdEvent("ad_show", adsId, place)
                listener?.onAdShowing()
                // Paid events are reported only for connected-state ads
                if (onLink) {
                    loadedAd?.e { value ->
                        ExploreNet.instance.logServerModel?.logAdValue(value, adsId, "3")
                        // In test mode the purchase is not sent to the Facebook logger; logAdValue
                        // still runs.
                        if (!ExploreNet.instance.isTest()) {
                            // Dividing by one million always terminates, so divide without a
                            // rounding mode cannot throw; 1500000 gives 1.5. Currency.getInstance
                            // throws IllegalArgumentException for an unknown ISO 4217 code.
                            AppEventsLogger.newLogger(activity).logPurchase(
                                    BigDecimal(value.c()).divide(BigDecimal(1e6)),
                                    Currency.getInstance(value.a())
                            )
                        }
                    }
                }
            }

            override fun b() {
                listener?.onAdDismiss()
            }

            override fun c(showError: a_2) {
                listener?.onShowError(showError)
            }

            override fun a() {
                listener?.onAdClicked()
            }
        })
        loadedAd?.f(activity)
    }
}

// Stand-in for Google Mobile Ads' NativeAd (the library is not served here): plain texts that say
// it stands in. Once bound to a NativeAdView it reports one impression, then a paid event of 0 USD
// micros to a set listener, and a click for each tap on the call-to-action view.
package com.google.android.gms.ads.nativead

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener

class NativeAd(private val adListener: AdListener?) {
    val headline: String? = "Stand-in ad"
    val body: String? = "Google Mobile Ads is not available here; this ad stands in for it."
    val callToAction: String? = "Open"
    val mediaContent: MediaContent? = MediaContent()
    private var paidListener: OnPaidEventListener? = null
    private var impressionReported = false
    private var destroyed = false

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
        paidListener = listener
    }

    fun destroy() {
        destroyed = true
        paidListener = null
    }

    internal fun reportImpression() {
        if (destroyed || impressionReported) return
        impressionReported = true
        adListener?.onAdImpression()
        paidListener?.onPaidEvent(AdValue(0, "USD", 0L))
    }

    internal fun reportClick() {
        if (!destroyed) adListener?.onAdClicked()
    }

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}

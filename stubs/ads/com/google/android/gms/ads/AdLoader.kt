// Stand-in for Google Mobile Ads' AdLoader (the library is not served here). A load answers on the
// main thread: a stand-in native ad for a non-empty unit id, a LoadAdError for an empty one.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdLoader private constructor(
    private val adUnitId: String,
    private val loadedListener: NativeAd.OnNativeAdLoadedListener?,
    private val adListener: AdListener?
) {

    fun loadAd(adRequest: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            if (adUnitId.isEmpty()) {
                adListener?.onAdFailedToLoad(LoadAdError(1, "Stand-in: the ad unit id is empty"))
            } else {
                loadedListener?.onNativeAdLoaded(NativeAd(adListener))
            }
        }
    }

    class Builder(context: Context, private val adUnitId: String) {
        private var loadedListener: NativeAd.OnNativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener): Builder {
            loadedListener = listener
            return this
        }

        // The stand-in's native ads have no video, so the options change nothing.
        fun withNativeAdOptions(options: NativeAdOptions): Builder = this

        fun withAdListener(listener: AdListener): Builder {
            adListener = listener
            return this
        }

        fun build(): AdLoader = AdLoader(adUnitId, loadedListener, adListener)
    }
}

// Stand-in for Google Mobile Ads' InterstitialAd (the library is not served here). load answers on
// the main thread: an ad for a non-empty unit id, a LoadAdError for an empty one. show opens the
// stand-in AdActivity, which reports showed (then a paid event of 0 USD micros to a set listener),
// clicked and dismissed; a second show fails to show.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener

class InterstitialAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private var paidListener: OnPaidEventListener? = null
    private var shown = false

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
        paidListener = listener
    }

    fun show(activity: Activity) {
        if (shown) {
            Handler(Looper.getMainLooper()).post {
                fullScreenContentCallback?.onAdFailedToShowFullScreenContent(AdError(1, "Stand-in: this ad was already shown"))
            }
            return
        }
        shown = true
        AdActivity.pending = this
        activity.startActivity(Intent(activity, AdActivity::class.java))
    }

    internal fun reportShowed() {
        fullScreenContentCallback?.onAdShowedFullScreenContent()
        paidListener?.onPaidEvent(AdValue(0, "USD", 0L))
    }

    internal fun reportClicked() {
        fullScreenContentCallback?.onAdClicked()
    }

    internal fun reportDismissed() {
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }

    companion object {
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: InterstitialAdLoadCallback) {
            Handler(Looper.getMainLooper()).post {
                if (adUnitId.isEmpty()) {
                    loadCallback.onAdFailedToLoad(LoadAdError(1, "Stand-in: the ad unit id is empty"))
                } else {
                    loadCallback.onAdLoaded(InterstitialAd())
                }
            }
        }
    }
}

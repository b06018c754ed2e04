// Stand-in for Google Mobile Ads' NativeAdView (the library is not served here). setNativeAd makes
// the call-to-action view report clicks and reports the ad's impression on the main thread.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var mediaView: MediaView? = null
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null

    fun setNativeAd(nativeAd: NativeAd) {
        callToActionView?.setOnClickListener { nativeAd.reportClick() }
        Handler(Looper.getMainLooper()).post { nativeAd.reportImpression() }
    }
}

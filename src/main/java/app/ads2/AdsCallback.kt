/*
 * Reports ad outcomes; both methods default to doing nothing, so implementers override only the ad
 * kinds they need.
 */
package app.ads2

import com.google.android.gms.ads.nativead.NativeAd
import com.fenbetia.explore.view.component.ad.AdsHandlerStatus

interface AdsCallback {

    fun onBanan(adsHandlerStatus: AdsHandlerStatus, bananView: NativeAd? = null) {}

    fun onCool(adsHandlerStatus: AdsHandlerStatus, coolView: AdLoader2? = null) {}
}

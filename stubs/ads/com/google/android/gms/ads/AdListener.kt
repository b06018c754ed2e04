// Stand-in for Google Mobile Ads' AdListener (the library is not served here): the native ad
// events the stand-in reports.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdFailedToLoad(adError: LoadAdError) {}

    open fun onAdImpression() {}

    open fun onAdClicked() {}
}

// Stand-in for Google Mobile Ads' FullScreenContentCallback (the library is not served here): the
// interstitial events the stand-in AdActivity reports.
package com.google.android.gms.ads

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}

    open fun onAdDismissedFullScreenContent() {}

    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}

    open fun onAdClicked() {}
}

// Stand-in for Google Mobile Ads' OnPaidEventListener (the library is not served here).
package com.google.android.gms.ads

fun interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}

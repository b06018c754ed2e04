// Stand-in for Google Mobile Ads' MobileAds (the library is not served here). The stand-in's loads
// need no set-up, so initialize only notes that it ran.
package com.google.android.gms.ads

import android.content.Context
import android.util.Log

object MobileAds {
    fun initialize(context: Context) {
        Log.i("MobileAds", "ads stand-in initialized for ${context.packageName}")
    }
}

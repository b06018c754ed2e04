// Stand-in for Google Mobile Ads' AdError (the library is not served here).
package com.google.android.gms.ads

open class AdError(val code: Int, val message: String)

// Stand-in for Google Mobile Ads' LoadAdError (the library is not served here).
package com.google.android.gms.ads

class LoadAdError(code: Int, message: String) : AdError(code, message)

// Stand-in for Google Mobile Ads' AdValue (the library is not served here). The stand-in earns
// nothing, so its paid events carry 0 micros.
package com.google.android.gms.ads

class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long)

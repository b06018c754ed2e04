// Stand-in for Google Mobile Ads' AdRequest (the library is not served here): carries nothing.
package com.google.android.gms.ads

class AdRequest private constructor() {

    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

// Stand-in for Google Mobile Ads' NativeAdOptions (the library is not served here). The stand-in's
// native ads have no video, so the options are taken and not used.
package com.google.android.gms.ads.nativead

import com.google.android.gms.ads.VideoOptions

class NativeAdOptions private constructor() {

    class Builder {
        fun setVideoOptions(videoOptions: VideoOptions): Builder = this

        fun build(): NativeAdOptions = NativeAdOptions()
    }
}

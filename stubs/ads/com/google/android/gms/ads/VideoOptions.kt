// Stand-in for Google Mobile Ads' VideoOptions (the library is not served here). The stand-in ads
// play no video, so the options are taken and not used.
package com.google.android.gms.ads

class VideoOptions private constructor() {

    class Builder {
        fun setStartMuted(startMuted: Boolean): Builder = this

        fun build(): VideoOptions = VideoOptions()
    }
}

// Stand-in for Google Mobile Ads' MediaView (the library is not served here): shows a set
// MediaContent as a plain grey block.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout

class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun setMediaContent(mediaContent: MediaContent?) {
        setBackgroundColor(if (mediaContent == null) Color.TRANSPARENT else Color.rgb(0x9e, 0x9e, 0x9e))
    }
}

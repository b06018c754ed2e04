/*
 * Wraps the ad_layout view tree and holds the native ad parts, so code filling the NativeAdView
 * can register headline, body, media and call-to-action without looking them up again.
 */
package app.binding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.fenbetia.explore.R
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * View binding of layout/ad_layout (a native ad in a banner slot).
 */
class BananBinding private constructor(val root: View) {
    val adLayout: NativeAdView = root.findViewById<NativeAdView>(R.id.ad_layout)!!
    val mediaView: MediaView = root.findViewById<MediaView>(R.id.ad_media_view)!!
    val headline: TextView = root.findViewById<TextView>(R.id.ad_title)!!
    val body: TextView = root.findViewById<TextView>(R.id.ad_content)!!
    val callToAction: TextView = root.findViewById<TextView>(R.id.ad_btn_install)!!

    companion object {
        /**
         * Inflates with no parent, so the root's layout params are dropped and the caller must add
         * root to a container itself.
         */
        fun inflate(inflater: LayoutInflater): BananBinding =
            BananBinding(inflater.inflate(R.layout.ad_layout, null, false))
    }
}

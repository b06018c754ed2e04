/*
 * Inflates the placeholder with no parent and exposes only root, which the caller adds to a
 * container itself, as HomeFragment.showAd does.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import com.fenbetia.explore.R

/**
 * View binding of layout/zhan_loading_view (the placeholder put in an ad container before the ad is bound).
 */
class AdContainerBinding private constructor(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater): AdContainerBinding =
            AdContainerBinding(inflater.inflate(R.layout.zhan_loading_view, null, false))
    }
}

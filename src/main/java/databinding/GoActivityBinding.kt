/*
 * Inflated with no parent, so root suits setContentView, which supplies its own layout params;
 * only the loading animation image is exposed.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.fenbetia.explore.R

/**
 * View binding of layout/act_go (GoActivity, GoHotActivity).
 */
class GoActivityBinding private constructor(val root: View) {
    val loadingImage: ImageView = root.findViewById<ImageView>(R.id.loading_anim)!!

    companion object {
        fun inflate(inflater: LayoutInflater): GoActivityBinding =
            GoActivityBinding(inflater.inflate(R.layout.act_go, null, false))
    }
}

/*
 * Inflates f_about and exposes its close button. inflate never attaches during inflation and adds
 * the root only when attach is true. A null parent with attach true therefore returns an
 * unattached view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.fenbetia.explore.R

/**
 * View binding of layout/f_about (AboutFragment).
 */
class AboutBinding private constructor(val root: View) {
    val btnClose: Button = root.findViewById<Button>(R.id.close)!!

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): AboutBinding {
            val root = inflater.inflate(R.layout.f_about, parent, false)
            if (attach) parent?.addView(root)
            return AboutBinding(root)
        }
    }
}

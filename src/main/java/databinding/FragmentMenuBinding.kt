/*
 * Binds the menu page's close button and five entry buttons by id. Property names differ from the
 * ids, for example btnWebsite reads bg_support and btnShare reads bg_s_e.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.fenbetia.explore.R

/**
 * View binding of layout/f_menu (MenuFragment).
 */
class FragmentMenuBinding private constructor(val root: View) {
    val btnClose: Button = root.findViewById<Button>(R.id.close)!!
    val btnService: Button = root.findViewById<Button>(R.id.bg_location)!!
    val btnPrivacy: Button = root.findViewById<Button>(R.id.bg_pp)!!
    val btnWebsite: Button = root.findViewById<Button>(R.id.bg_support)!!
    val btnShare: Button = root.findViewById<Button>(R.id.bg_s_e)!!
    val btnAbout: Button = root.findViewById<Button>(R.id.bg_about)!!

    companion object {
        /**
         * Always inflates with attachToRoot false, so the parent only lends layout params; attach
         * then adds the root by hand.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): FragmentMenuBinding {
            val root = inflater.inflate(R.layout.f_menu, parent, false)
            if (attach) parent?.addView(root)
            return FragmentMenuBinding(root)
        }
    }
}

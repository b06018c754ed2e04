/*
 * Binds the fail page's title, content and four buttons by id. Property names differ from the ids:
 * imgFailQa is the changer button, tvFailNext the restart button and tvFailNextTo the to_pro
 * button.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.fenbetia.explore.R

/**
 * View binding of layout/f_fail (FailFragment).
 */
class FragmentFailBinding private constructor(val root: View) {
    val tvFailTitle: TextView = root.findViewById<TextView>(R.id.title)!!
    val tvFailContent: TextView = root.findViewById<TextView>(R.id.content)!!
    val imgFailQa: Button = root.findViewById<Button>(R.id.changer)!!
    val tvFailNext: Button = root.findViewById<Button>(R.id.restart)!!
    val tvFailNextTo: Button = root.findViewById<Button>(R.id.to_pro)!!
    val btnBack: Button = root.findViewById<Button>(R.id.back)!!

    companion object {
        /**
         * Passing attach false, as onCreateView needs, leaves attaching the root to the fragment
         * manager.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): FragmentFailBinding {
            val root = inflater.inflate(R.layout.f_fail, parent, false)
            if (attach) parent?.addView(root)
            return FragmentFailBinding(root)
        }
    }
}

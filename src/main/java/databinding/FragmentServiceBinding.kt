/*
 * Binds the server list page: a back button, the bg_test_ss action button and the RecyclerView
 * that lists the servers.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.fenbetia.explore.R

/**
 * View binding of layout/f_service (ServiceFragment).
 */
class FragmentServiceBinding private constructor(val root: View) {
    val btnBack: Button = root.findViewById<Button>(R.id.back)!!
    val btnAction: Button = root.findViewById<Button>(R.id.bg_test_ss)!!
    val recyclerView: RecyclerView = root.findViewById<RecyclerView>(R.id.list_view)!!

    companion object {
        /**
         * Like the other page bindings, inflation never attaches; attach adds root to parent
         * afterwards.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): FragmentServiceBinding {
            val root = inflater.inflate(R.layout.f_service, parent, false)
            if (attach) parent?.addView(root)
            return FragmentServiceBinding(root)
        }
    }
}

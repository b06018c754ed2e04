/*
 * Binds the home screen's controls by id for HomeFragment, which reads them through its nullable
 * binding. btnService is typed View, so any view class under bg_location works as the server
 * button. The others must be the declared types or the lookup fails at inflate.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.fenbetia.explore.R

/**
 * View binding of layout/f_home (HomeFragment).
 */
class FragmentHomeBinding private constructor(val root: View) {
    val ivFlag: ImageView = root.findViewById<ImageView>(R.id.flag)!!
    val tvServerName: TextView = root.findViewById<TextView>(R.id.vpn_name)!!
    val tvStatus: TextView = root.findViewById<TextView>(R.id.connect_status_txt)!!
    val btnConnect: Button = root.findViewById<Button>(R.id.connect_start)!!
    val btnMenu: Button = root.findViewById<Button>(R.id.menu)!!
    val btnMaps: Button = root.findViewById<Button>(R.id.maps)!!
    val btnService: View = root.findViewById<View>(R.id.bg_location)!!
    val adContainer: FrameLayout = root.findViewById<FrameLayout>(R.id.ad_container)!!

    companion object {
        /**
         * HomeFragment calls this with attach false and returns root from onCreateView.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): FragmentHomeBinding {
            val root = inflater.inflate(R.layout.f_home, parent, false)
            if (attach) parent?.addView(root)
            return FragmentHomeBinding(root)
        }
    }
}

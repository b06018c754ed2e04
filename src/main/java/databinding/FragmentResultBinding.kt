/*
 * Binds every field of the result page by id: the status image and text, the duration, and the
 * down and up traffic. Each traffic figure is split into a value view and a unit view, so a number
 * and its unit are set separately. It also binds the server's flag, name and IP, the delay and
 * loss values, a back button and an ad container. All lookups run once at construction, and a
 * missing or wrongly typed view fails there.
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
 * View binding of layout/f_result (ResultFragment).
 */
class FragmentResultBinding private constructor(val root: View) {
    val resultImgStates: ImageView = root.findViewById<ImageView>(R.id.connect_status)!!
    /**
     * Named as a content button but bound to the img_confirm ImageView.
     */
    val resultBtnContent: ImageView = root.findViewById<ImageView>(R.id.img_confirm)!!
    val tvConnectionStatus: TextView = root.findViewById<TextView>(R.id.connect_status_txt)!!
    val tvTimeDuration: TextView = root.findViewById<TextView>(R.id.duration_value)!!
    val tvTrafficDown: TextView = root.findViewById<TextView>(R.id.down_value)!!
    val tvTrafficDownUnit: TextView = root.findViewById<TextView>(R.id.down_unit)!!
    val tvTrafficUp: TextView = root.findViewById<TextView>(R.id.up_value)!!
    val tvTrafficUpUnit: TextView = root.findViewById<TextView>(R.id.up_unit)!!
    val btnBack: Button = root.findViewById<Button>(R.id.back)!!
    val imgServerNation: ImageView = root.findViewById<ImageView>(R.id.flag)!!
    val tvServerName: TextView = root.findViewById<TextView>(R.id.vpn_name)!!
    val tvServerIP: TextView = root.findViewById<TextView>(R.id.vpn_ip)!!
    val tvDownTime: TextView = root.findViewById<TextView>(R.id.delay_value)!!
    val tvLoss: TextView = root.findViewById<TextView>(R.id.loss_value)!!
    /**
     * A FrameLayout container, not an ad; the ad view is added into it.
     */
    val adView: FrameLayout = root.findViewById<FrameLayout>(R.id.ad_container)!!

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): FragmentResultBinding {
            val root = inflater.inflate(R.layout.f_result, parent, false)
            if (attach) parent?.addView(root)
            return FragmentResultBinding(root)
        }
    }
}

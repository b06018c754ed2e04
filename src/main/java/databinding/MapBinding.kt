/*
 * Binds the map page by id. It holds back and refresh buttons, a WebView, latitude and longitude
 * text, and the flag, title and IP. It also holds six location detail fields and an ad container.
 * Detail properties keep their own names while the ids name the fields: tvLandscape reads
 * country_value, tvUrbanize region_value, tvMail postal_value and tvMeasure city_value.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.fenbetia.explore.R

/**
 * View binding of layout/f_map (MapFragment).
 */
class MapBinding private constructor(val root: View) {
    val btnBack: Button = root.findViewById<Button>(R.id.back)!!
    val btnRefresh: Button = root.findViewById<Button>(R.id.refresh_data)!!
    /**
     * Only found here; its settings and content are left to the page that uses it.
     */
    val webView: WebView = root.findViewById<WebView>(R.id.location_web)!!
    val tvLat: TextView = root.findViewById<TextView>(R.id.loaction_lat)!!
    val tvLng: TextView = root.findViewById<TextView>(R.id.loaction_lng)!!
    val ivFlag: ImageView = root.findViewById<ImageView>(R.id.flag)!!
    val tvTitle: TextView = root.findViewById<TextView>(R.id.title)!!
    val tvIp: TextView = root.findViewById<TextView>(R.id.vpn_ip)!!
    val tvLandscape: TextView = root.findViewById<TextView>(R.id.country_value)!!
    val tvContinent: TextView = root.findViewById<TextView>(R.id.continent_value)!!
    val tvUrbanize: TextView = root.findViewById<TextView>(R.id.region_value)!!
    val tvMail: TextView = root.findViewById<TextView>(R.id.postal_value)!!
    val tvZone: TextView = root.findViewById<TextView>(R.id.timezone_value)!!
    val tvMeasure: TextView = root.findViewById<TextView>(R.id.city_value)!!
    val adContainer: FrameLayout = root.findViewById<FrameLayout>(R.id.ad_container)!!

    companion object {
        /**
         * attach adds root to parent only after inflation; with attach false the fragment must
         * return root from onCreateView.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): MapBinding {
            val root = inflater.inflate(R.layout.f_map, parent, false)
            if (attach) parent?.addView(root)
            return MapBinding(root)
        }
    }
}

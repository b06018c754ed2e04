/*
 * Inflates layout act_web without a parent and finds its web view and back button once, when the
 * binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.Button
import com.fenbetia.explore.R

/**
 * View binding of layout/act_web (WebActivity).
 */
class WebActivityBinding private constructor(val root: View) {
    val webView: WebView = root.findViewById<WebView>(R.id.webView)!!
    val backButton: Button = root.findViewById<Button>(R.id.back)!!

    companion object {
        /**
         * With a null parent the root stays unattached until the caller sets it as the activity's
         * content.
         */
        fun inflate(inflater: LayoutInflater): WebActivityBinding =
            WebActivityBinding(inflater.inflate(R.layout.act_web, null, false))
    }
}

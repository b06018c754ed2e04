/*
 * Inflates layout act_notif_serveice without a parent and finds its two buttons once, when the
 * binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.fenbetia.explore.R

/**
 * View binding of layout/act_notif_serveice (NotifServiceActivity).
 */
class NotifServiceActivityBinding private constructor(val root: View) {
    /**
     * The !! makes construction throw if the layout lacks the id, so a missing view fails at
     * inflate time rather than later.
     */
    val closeButton: Button = root.findViewById<Button>(R.id.close)!!
    val retryButton: Button = root.findViewById<Button>(R.id.start)!!

    companion object {
        fun inflate(inflater: LayoutInflater): NotifServiceActivityBinding =
            NotifServiceActivityBinding(inflater.inflate(R.layout.act_notif_serveice, null, false))
    }
}

/*
 * A confirm and cancel dialog: each button dismisses it first and then calls the listener. With no
 * listener set, a click only closes the dialog.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.fenbetia.explore.R

/**
 * Asks the user to confirm; either button closes the dialog, then tells the listener.
 */
class ServerSwitchDialog(context: Context) : Dialog(context, R.style.myDialog) {

    interface Listener {
        fun onConfirm()
        fun onCancel()
    }

    /**
     * Only one listener is kept; a later setListener call replaces the earlier one.
     */
    private var listener: Listener? = null

    init {
        setContentView(R.layout.vpn_dialog_confirm)
        findViewById<View>(R.id.sure)!!.setOnClickListener {
            dismiss()
            listener?.onConfirm()
        }
        findViewById<View>(R.id.cancel)!!.setOnClickListener {
            dismiss()
            listener?.onCancel()
        }
    }

    /**
     * Works before or after show(), because init has already set the content view.
     */
    fun setMessage(message: String) {
        findViewById<TextView>(R.id.content)!!.text = message
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }
}

/*
 * A dialog that runs a loading animation while it is open and dismisses itself two seconds after
 * show(). The animation and the timed close both run on the main looper until release() cancels
 * them.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.fenbetia.explore.R
import com.fenbetia.explore.toolbox.ToolBox

/**
 * The server test dialog: shows the loading drawable while open and closes itself after
 * TEST_MS. release() stops the drawable and the pending close.
 */
class EmptyListDialog(context: Context) : Dialog(context, R.style.myDialog) {

    private val loadingDrawable = ToolBox.createLoadingDialog(context)
    private val handler = Handler(Looper.getMainLooper())

    init {
        setContentView(R.layout.dialog_speed_test)
        // The !! throws if the layout lacks loading_anim; the drawable itself may be null, so
        // every later use of it is null-safe.
        findViewById<ImageView>(R.id.loading_anim)!!.setImageDrawable(loadingDrawable)
    }

    override fun show() {
        super.show()
        loadingDrawable?.start()
        // Each show() posts another close; release() removes every pending one from this handler.
        handler.postDelayed({ dismiss() }, TEST_MS)
    }

    fun release() {
        handler.removeCallbacksAndMessages(null)
        loadingDrawable?.stop()
        loadingDrawable?.release()
    }

    companion object {
        private const val TEST_MS = 2000L
    }
}

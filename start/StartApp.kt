/*
 * The start: plays the host's part under Robolectric. It starts the backend replacement on the
 * 127.0.0.1 port that the explore.baseUrl setting names, launches StartTransferAction, and follows
 * each activity the app starts until one waits for the user, printing each screen's activity and
 * texts and writing a PNG of it to target/screens/.
 */
package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import com.fenbetia.explore.view.init.StartTransferAction
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.URI
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val backend = Backend()
        backend.start(URI(System.getProperty("explore.baseUrl")).port)
        try {
            var intent: Intent? = Intent(RuntimeEnvironment.getApplication(), StartTransferAction::class.java)
            var step = 0
            while (intent != null) {
                val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                val activity = Robolectric.buildActivity(cls, intent).setup().get()
                intent = follow()
                step++
                show(activity, step)
            }
        } finally {
            backend.stop()
        }
    }

    /** Lets the app run, with real time for the network and the clock for its timers, until it starts the next activity. */
    private fun follow(): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            app.nextStartedActivity?.let { return it }
            Thread.sleep(20)
            if (it % 25 == 24) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        return null
    }

    private fun show(activity: Activity, step: Int) {
        val root = activity.window.decorView
        val texts = ArrayList<String>()
        collect(root, texts)
        println("== screen $step: ${activity.javaClass.name}" + if (activity.isFinishing) " (finished)" else "")
        texts.forEach { println("   $it") }
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screens/$step-${activity.javaClass.simpleName}.png")
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   picture: ${file.path}")
        }
    }

    private fun collect(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}

/*
 * Draws a round-capped 270-degree arc and turns it 12 degrees per frame. start() schedules a frame
 * runnable through the drawable's callback; each frame advances angle, invalidates and reschedules
 * itself 16 ms later, until running is cleared or timeout ms have passed since start. Stopping
 * unschedules the pending frame, and hiding a cancelable drawable stops it.
 */
package loading

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.SystemClock

/**
 * A turning arc, shown while something loads. Its colour (android:color) and size (android:width)
 * come from the style given to create. It turns from start() until stop(), release() or the
 * timeout; frames are scheduled through the view that shows it.
 */
class LoadingDrawable private constructor(color: Int, private val size: Int) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = size / 8f
        this.color = color
    }
    private val arc = RectF()
    private var angle = 0f
    private var running = false
    private var startTime = 0L
    /**
     * Int.MAX_VALUE leaves the elapsed-uptime check in the frame runnable practically never true.
     */
    private var timeout = Int.MAX_VALUE
    private var cancelable = true

    private val frame = object : Runnable {
        override fun run() {
            if (!running) return
            if (SystemClock.uptimeMillis() - startTime >= timeout) {
                stop()
                return
            }
            // One full turn takes 30 frames, about 480 ms at the 16 ms frame interval.
            angle = (angle + 12f) % 360f
            invalidateSelf()
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS)
        }
    }

    /**
     * A cancelable drawable stops turning once it is hidden; otherwise only stop, release or the
     * timeout end it.
     */
    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
    }

    /**
     * Stops the animation this many milliseconds after start().
     */
    fun setTimeout(timeout: Int) {
        this.timeout = timeout
    }

    fun start() {
        // A second start() while running neither resets startTime nor schedules another frame, so
        // only one frame chain exists.
        if (running) return
        running = true
        startTime = SystemClock.uptimeMillis()
        // scheduleSelf does nothing without a callback, so frames run only while a view hosts the
        // drawable.
        scheduleSelf(frame, startTime + FRAME_MS)
    }

    fun stop() {
        running = false
        unscheduleSelf(frame)
    }

    /**
     * Stops and lets go of the view that shows it.
     */
    fun release() {
        stop()
        // Clearing callback drops the hosting view; after this, scheduleSelf and invalidateSelf
        // have no effect.
        callback = null
    }

    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        if (!visible && cancelable) stop()
        return super.setVisible(visible, restart)
    }

    override fun draw(canvas: Canvas) {
        // Insetting by half the stroke keeps the whole stroke inside bounds; at size 48 px the
        // stroke is 6 px and each side is inset 3 px.
        val inset = paint.strokeWidth / 2
        arc.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset)
        canvas.drawArc(arc, angle, 270f, false, paint)
    }

    override fun getIntrinsicWidth(): Int = size

    override fun getIntrinsicHeight(): Int = size

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        private const val FRAME_MS = 16L

        /**
         * Reads android:width and android:color from styleRes (48dp and black when unset).
         */
        fun create(context: Context, styleRes: Int): LoadingDrawable? {
            // obtainStyledAttributes wants the attributes in ascending order: width, then color.
            val a = context.obtainStyledAttributes(styleRes, intArrayOf(android.R.attr.width, android.R.attr.color))
            // The default is 48 dp converted to px and truncated; at density 2.75 that gives 132.
            val size = a.getDimensionPixelSize(0, (48 * context.resources.displayMetrics.density).toInt())
            val color = a.getColor(1, Color.BLACK)
            a.recycle()
            return LoadingDrawable(color, size)
        }
    }
}

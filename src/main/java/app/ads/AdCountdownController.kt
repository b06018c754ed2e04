/*
 * Loads region settings through AdsRepository and refreshes them hourly. Each fetch stores the
 * response's settings (a null response clears them), runs the optional callback, then schedules a
 * timer whose finish calls fetchConfig again. An error also runs the callback and reschedules,
 * keeping the old settings. cancelCountdown stops the pending timer.
 */
package app.ads

import android.os.CountDownTimer
import app.model.Means
import app.model.ConfigResponse
import app.net.ApiCallback
import retrofit2.Call
import java.lang.reflect.Type

class AdCountdownController(var model: AdsRepository) {
    var settings: Means? = null
    private var countdownTimer: CountDownTimer? = null

    fun fetchConfig(callback: (() -> Unit)?) {
        model.fetchRegionConfig(object : ApiCallback<ConfigResponse>() {
            override fun resultType(): Type = ResultTypeToken().getType()

            override fun onError(call: Call<String>, e: Throwable) {
                callback?.invoke()
                scheduleCountdown()
            }

            override fun onResult(data: ConfigResponse?) {
                settings = data?.settings
                callback?.invoke()
                scheduleCountdown()
            }
        })
    }

    fun cancelCountdown() {
        countdownTimer?.cancel()
    }

    private fun scheduleCountdown() {
        // Cancelling first keeps a single pending timer even when fetches overlap.
        countdownTimer?.cancel()

        // 1000 * 60 * 60 = 3,600,000 ms, one hour; the one-minute ticks do nothing.
        val nextAttemptMillis = 1000 * 60 * 60L

        countdownTimer = object : CountDownTimer(nextAttemptMillis, 1000 * 60L) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                fetchConfig(null)
            }
        }.start()
    }
}

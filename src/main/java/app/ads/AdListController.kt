/*
 * Keeps the ad placement list from AdsRepository.fetchApplyStatus and the ad ids taken from it,
 * refreshing every 30 minutes. Each fetch, on result or error, runs the callback and restarts the
 * timer, whose finish fetches again with no callback. updateAds replaces the list and routes each
 * entry's content into one of four ids by placeId. findAdForPlace and the two pick methods only
 * read that state.
 */
package app.ads

import android.os.CountDownTimer
import app.model.AdsResponse
import app.model.PlaceConfig
import app.net.ApiCallback
import com.fenbetia.explore.toolbox.model.AdsPlace
import retrofit2.Call
import java.lang.reflect.Type

class AdListController(var model: AdsRepository) {
    private var countdownTimer: CountDownTimer? = null
    private var ads: MutableList<PlaceConfig> = mutableListOf()

    var coolAdId: String = ""
        private set
    var successAdId: String = ""
        private set
    private var homeAdId: String = ""
    private var resultAdId: String = ""

    /**
     * Searches a copy of the list and returns the first config whose placeId equals place.value,
     * or null when none matches.
     */
    fun findAdForPlace(place: AdsPlace): PlaceConfig? =
        ads.toList().firstOrNull { it.placeId == place.value }

    fun fetchAds(callback: (() -> Unit)?) {
        model.fetchApplyStatus(object : ApiCallback<AdsResponse>() {
            override fun resultType(): Type = PlacesTypeToken().getType()

            override fun onError(call: Call<String>, e: Throwable) {
                callback?.invoke()
                scheduleCountdown()
            }

            override fun onResult(data: AdsResponse?) {
                updateAds(data?.ads)
                callback?.invoke()
                scheduleCountdown()
            }
        })
    }

    private fun updateAds(data: MutableList<PlaceConfig>?) {
        // A null or empty response keeps the previous ads and ad ids.
        if (!data.isNullOrEmpty()) {
            if (ads.isNotEmpty()) {
                ads.clear()
            }

            // Null entries are skipped, and a null content sets the matching id to an empty
            // string.
            for (p in data.toList()) {
                p?.let {
                    ads.add(p)
                    // An ad id whose place is absent from this response keeps its earlier value.
                    when (p.placeId) {
                        AdsPlace.I_COOL.value -> coolAdId = p.content ?: ""
                        AdsPlace.I_SUCCESS.value -> successAdId = p.content ?: ""
                        AdsPlace.B_HOME.value -> homeAdId = p.content ?: ""
                        AdsPlace.B_RESULT.value -> resultAdId = p.content ?: ""
                        else -> null
                    }
                }
            }
        }
    }

    /**
     * true gives the success id and false the cool id; either stays empty until a response
     * includes that place.
     */
    fun pickInterstitialId(onLink: Boolean): String = if (onLink) {
        successAdId
    } else {
        coolAdId
    }

    /**
     * true gives the result native id and false the home id, with the same empty default.
     */
    fun pickNativeId(onLink: Boolean): String = if (onLink) {
        resultAdId
    } else {
        homeAdId
    }

    fun cancelCountdown() {
        countdownTimer?.cancel()
    }

    private fun scheduleCountdown() {
        countdownTimer?.cancel()

        // 1000 * 60 * 30 = 1,800,000 ms, half the AdCountdownController interval.
        val nextAttemptMillis = 1000 * 60 * 30L

        countdownTimer = object : CountDownTimer(nextAttemptMillis, 1000 * 60L) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                fetchAds(null)

            }
        }.start()
    }

}

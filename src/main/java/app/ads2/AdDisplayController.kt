/*
 * Decides, for an interstitial ad place, whether to show an ad already held in one of
 * AdsCacheManager's two slots (coolCache and coolConnectedCache) or to load one live, and keeps
 * those slots filled. showAd first asks pickCachedAd for a held ad; if there is none, it starts a
 * ShowTimeout and a live AdLoader2 whose ShowAdListener races that timer. Whichever finishes first
 * answers showListener, and the shared timedOut flag tells the late loader to park its ad in a
 * slot instead of showing it. loadCache and fillCache only fill slots, and loadingAdId blocks a
 * second loadCache for the same id while one is pending. Every result goes out as an
 * AdsHandlerStatus through onCool.
 */
package app.ads2

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.ToolBox
import com.fenbetia.explore.toolbox.model.AdsPlace
import com.fenbetia.explore.view.component.ad.AdsHandlerStatus
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError

class AdDisplayController(val adController: AdsCacheManager) {
    /**
     * cachePlace tags ads loaded by loadCache and fillCache; showPlace drives pickCachedAd, the
     * timeout length and the place given to shown ads.
     */
    var cachePlace = AdsPlace.I_COOL
    var showPlace = AdsPlace.I_COOL
    /**
     * Id of the pending loadCache request, or empty when none; every load result and several
     * showAd paths clear it.
     */
    private var loadingAdId: String = ""
    /**
     * Receives loadCache outcomes: ADS_SHOW when an ad was stored, otherwise ADS_FAIL, including
     * the case where nothing was loaded because the slot was already full.
     */
    var failListener: AdsCallback? = null
    var showListener: AdsCallback? = null
    // true when the picked cached ad came from the connected cache
    var usingCache = false
    /**
     * Set by ShowTimeout.onFinish and reset by the ShowAdListener callbacks, so a live result
     * arriving after the timeout is not delivered a second time.
     */
    private var timedOut: Boolean = false
    private var timer: CountDownTimer? = null

    /**
     * Follows one show request; with cachedAd null it listens to a live load, otherwise it was
     * attached to a held ad and only its show callbacks matter.
     */
    class ShowAdListener(
        private val display: AdDisplayController,
        private val onLink: Boolean,
        private val context: Context,
        private val cachedAd: AdLoader2?
    ) : AdLoader2.AdListener {

        override fun onAdShowing() {
            // Each showing records a non-click event for showPlace and calls cacheCool for the
            // same place with the connection flag.
            display.adController.recordEvent(display.showPlace, false)
            display.adController.cacheCool(context, onLink, display.showPlace, null)
        }

        override fun onAdDismiss() {
            ToolBox.log("展示-${AdsPlace.label(display.showPlace)} onAdDismiss $onLink", "ADLOG_SHOW")
            display.showListener?.onCool(AdsHandlerStatus.ADS_DIS)
        }

        override fun onAdLoaded(ad: AdLoader2) {
            display.loadingAdId = ""
            ToolBox.log("展示-${AdsPlace.label(display.showPlace)} onLoadad $onLink", "ADLOG_SHOW")
            // Only a live load acts here; the timer is cancelled first so onFinish cannot also
            // answer. If the timer already fired, the request was answered with a held ad or a
            // failure, so this ad goes into the slot chosen by onLink for a later show.
            if (cachedAd == null) {
                display.timer?.cancel()
                if (display.timedOut) {
                    display.timedOut = false
                    if (onLink) {
                        display.adController.coolConnectedCache = ad
                    } else {
                        display.adController.coolCache = ad
                    }
                    ToolBox.log("展示-${AdsPlace.label(display.showPlace)} 实时 超时缓存 $onLink", "ADLOG_SHOW")
                } else {
                    ad.place = display.showPlace
                    display.showListener?.onCool(AdsHandlerStatus.ADS_SHOW, ad)
                    ToolBox.log("展示-${AdsPlace.label(display.showPlace)} 实时展示 $onLink", "ADLOG_SHOW")
                }
            }
        }

        override fun onLoadError(loadError: LoadAdError) {
            display.loadingAdId = ""
            ToolBox.log("展示-${AdsPlace.label(display.showPlace)} onLoadError $onLink", "ADLOG_SHOW")
            // ShowTimeout has already answered this request.
            if (display.timedOut) {
                display.timedOut = false
                return
            }
            // For I_SUCCESS a failed live load falls back to the slots, connected first, just as
            // ShowTimeout does; the slot used is cleared so the same ad cannot be handed out
            // twice. Every other place just cancels the timer and fails.
            if (display.showPlace == AdsPlace.I_SUCCESS) {
                display.timedOut = false
                display.timer?.cancel()
                display.usingCache = true
                var cacheAd = display.adController.coolConnectedCache
                if (cacheAd == null) {
                    display.usingCache = false
                    cacheAd = display.adController.coolCache
                }
                if (display.usingCache) {
                    display.adController.coolConnectedCache = null
                } else {
                    display.adController.coolCache = null
                }
                if (cacheAd != null) {
                    ToolBox.log("展示-${AdsPlace.label(display.showPlace)} onLoadError 使用缓存 ${display.usingCache}", "ADLOG_SHOW")
                    cacheAd.listener = this
                    cacheAd.place = display.showPlace
                    display.showListener?.onCool(AdsHandlerStatus.ADS_SHOW, cacheAd)
                } else {
                    ToolBox.log("展示-${AdsPlace.label(display.showPlace)} onLoadError 没有缓存 ${display.usingCache}", "ADLOG_SHOW")
                    display.showListener?.onCool(AdsHandlerStatus.ADS_FAIL)
                }
            } else {
                display.timer?.cancel()
                display.showListener?.onCool(AdsHandlerStatus.ADS_FAIL)
            }
        }

        override fun onShowError(showError: AdError) {
            display.loadingAdId = ""
            ToolBox.log("展示-${AdsPlace.label(display.showPlace)} onShowError $onLink", "ADLOG_SHOW")
            display.showListener?.onCool(AdsHandlerStatus.ADS_FAIL)
        }

        override fun onAdClicked() {
            // A click sets adController.loading, records a click event and reports ADS_CLICK.
            display.adController.loading = true
            display.adController.recordEvent(display.showPlace, true)
            display.showListener?.onCool(AdsHandlerStatus.ADS_CLICK)
        }

    }

    /**
     * Loads an ad into the slot chosen by onLink. It stops without loading when that slot is full,
     * when no id is picked, or when that id is already loading, and each of those exits reports
     * ADS_FAIL. Example: onLink true, coolConnectedCache set and coolCache null means
     * supplementCoolCache is asked to fill coolCache and failListener still gets ADS_FAIL.
     */
    fun loadCache(context: Context, onLink: Boolean) {
        val tempCache = if (onLink) adController.coolConnectedCache else adController.coolCache
        if (tempCache != null) {
            ToolBox.log("缓存-${AdsPlace.label(cachePlace)} 存在缓存不缓存 $onLink", "ADLOG_SHOW")
            if (onLink && adController.coolCache == null) {
                adController.supplementCoolCache(context, true, cachePlace)
            }
            failListener?.onCool(AdsHandlerStatus.ADS_FAIL)
            return
        }
        val adsId = ExploreNet.getInstance().adListController?.pickInterstitialId(onLink)
        if (TextUtils.isEmpty(adsId)) {
            ToolBox.log("缓存-${AdsPlace.label(cachePlace)} adsid null $onLink", "ADLOG_SHOW")
            failListener?.onCool(AdsHandlerStatus.ADS_FAIL)
            return
        }
        if (TextUtils.equals(adsId, loadingAdId)) {
            ToolBox.log("缓存-${AdsPlace.label(cachePlace)} 正在加载不再加载 $onLink", "ADLOG_SHOW")
            failListener?.onCool(AdsHandlerStatus.ADS_FAIL)
            return
        }
        // Marked before construction, because AdLoader2 starts loading in its constructor.
        loadingAdId = adsId ?: ""
        AdLoader2(context, onLink).also {
            it.listener = object : AdLoader2.AdListener {
                override fun onAdLoaded(ad: AdLoader2) {
                    loadingAdId = ""
                    ToolBox.log("缓存-${AdsPlace.label(cachePlace)} 缓存 $onLink", "ADLOG_SHOW")
                    if (onLink) {
                        adController.coolConnectedCache = ad
                    } else {
                        adController.coolCache = ad
                    }
                    ad.place = cachePlace
                    failListener?.onCool(AdsHandlerStatus.ADS_SHOW)
                    // 广告连接/加载后加载一次非连接的广告
                    if (onLink && adController.coolCache == null) {
                        adController.supplementCoolCache(context, true, cachePlace)
                    }
                }

                // A failed load frees loadingAdId, so the same id can be requested again.
                override fun onLoadError(loadError: LoadAdError) {
                    loadingAdId = ""
                    ToolBox.log("缓存-${AdsPlace.label(cachePlace)} onLoadError $onLink ${loadError.code}", "ADLOG_SHOW")
                    failListener?.onCool(AdsHandlerStatus.ADS_FAIL)
                }

                override fun onShowError(showError: AdError) {
                    ToolBox.log("缓存-${AdsPlace.label(cachePlace)} onShowError $onLink ${showError.code}", "ADLOG_SHOW")
                }

                override fun onAdClicked() {
                    adController.loading = true
                    ToolBox.log("缓存-${AdsPlace.label(cachePlace)} onAdClicked $onLink", "ADLOG_SHOW")
                }

                override fun onAdShowing() {
                    ToolBox.log("缓存-${AdsPlace.label(cachePlace)} onAdShowing $onLink", "ADLOG_SHOW")
                }

                override fun onAdDismiss() {
                    ToolBox.log("缓存-${AdsPlace.label(cachePlace)} onAdDismiss $onLink", "ADLOG_SHOW")
                }
            }
        }
    }

    // Prefers the connected cache for hot/dismiss/home/back places and records which cache was used
    fun pickCachedAd(onLink: Boolean, place: AdsPlace): AdLoader2? {
        // usingCache ends true only when the connected slot supplied the ad. I_COOL reads
        // coolCache alone, and any other place, such as I_SUCCESS, gets null, so showAd goes on to
        // a live load.
        usingCache = false
        val ad = when (place) {
            AdsPlace.I_COOL -> adController.coolCache
            AdsPlace.I_HOT, AdsPlace.I_DIS, AdsPlace.I_HOME, AdsPlace.I_RESULT_BACK -> {
                val ad = adController.coolConnectedCache
                usingCache = true
                if (ad == null) {
                    usingCache = false
                    adController.coolCache
                } else {
                    ad
                }
            }
            else -> null
        }
        return ad
    }

    /**
     * Fills only coolCache, with no failListener report and no loadingAdId guard. The picked id
     * only gates the load, since AdLoader2 picks its own unit id from onLink.
     */
    fun fillCache(context: Context, onLink: Boolean) {
        if (adController.coolCache != null) {
            ToolBox.log("补充缓存-${AdsPlace.label(cachePlace)} 存在缓存不缓存 $onLink", "ADLOG_SHOW")
            return
        }
        val adsid = ExploreNet.getInstance().adListController?.pickInterstitialId(onLink)
        val tag = "补充缓存-${AdsPlace.label(cachePlace)}"
        if (TextUtils.isEmpty(adsid)) {
            ToolBox.log("$tag adsid null $onLink", "ADLOG_SHOW")
            return
        }
        AdLoader2(context, onLink).listener = object : AdLoader2.AdListener {
            override fun onAdLoaded(ad: AdLoader2) {
                ToolBox.log("补充缓存-${AdsPlace.label(cachePlace)} 缓存 $onLink", "ADLOG_SHOW")
                adController.coolCache = ad
                ad.place = cachePlace
            }

            override fun onLoadError(loadError: LoadAdError) {
                ToolBox.log("补充缓存-${AdsPlace.label(cachePlace)} onLoadError $onLink ${loadError.code}", "ADLOG_SHOW")
            }

            override fun onShowError(showError: AdError) {
                ToolBox.log("补充缓存-${AdsPlace.label(cachePlace)} onShowError $onLink ${showError.code}", "ADLOG_SHOW")
            }

            override fun onAdClicked() {
                adController.loading = true
                ToolBox.log("补充缓存-${AdsPlace.label(cachePlace)} onAdClicked $onLink", "ADLOG_SHOW")
            }

            override fun onAdShowing() {
                ToolBox.log("补充缓存-${AdsPlace.label(cachePlace)} onAdShowing $onLink", "ADLOG_SHOW")
            }

            override fun onAdDismiss() {
                ToolBox.log("补充缓存-${AdsPlace.label(cachePlace)} onAdDismiss $onLink", "ADLOG_SHOW")
            }
        }
    }

    fun showAd(context: Context, onLink: Boolean) {
        val cachedAd = pickCachedAd(onLink, showPlace)
        // I_HOME and I_RESULT_BACK never load live: without a held ad they fail at once.
        if ((showPlace == AdsPlace.I_HOME || showPlace == AdsPlace.I_RESULT_BACK) && cachedAd == null) {
            showListener?.onCool(AdsHandlerStatus.ADS_FAIL)
            ToolBox.log("展示-${AdsPlace.label(showPlace)} back is null $onLink", "ADLOG_SHOW")
            return
        }
        val showListener = ShowAdListener(this, onLink, context, cachedAd)
        // A held ad's slot is cleared before the ad is handed out, so pickCachedAd cannot return
        // it again.
        if (cachedAd != null) {
            loadingAdId = ""
            ToolBox.log("展示-${AdsPlace.label(showPlace)} 使用缓存 $usingCache", "ADLOG_SHOW")
            if (usingCache) {
                adController.coolConnectedCache = null
            } else {
                adController.coolCache = null
            }
            cachedAd.listener = showListener
            cachedAd.place = showPlace
            this.showListener?.onCool(AdsHandlerStatus.ADS_SHOW, cachedAd)
            return
        }
        val adsId = ExploreNet.getInstance().adListController?.pickInterstitialId(onLink)
        if (TextUtils.isEmpty(adsId)) {
            ToolBox.log("展示-${AdsPlace.label(showPlace)} adsId null", "ADLOG_SHOW")
            this.showListener?.onCool(AdsHandlerStatus.ADS_FAIL)
            return
        }
        // Only one timeout runs at a time; the timer of an earlier request is cancelled and its
        // timed-out mark cleared.
        timer?.cancel()
        timedOut = false
        timer = ShowTimeout(when (showPlace) {
            AdsPlace.I_SUCCESS -> 10000
            AdsPlace.I_DIS -> 6000
            else -> 4000
        }, this, showListener).also { it.start() }
        // The listener is set right after construction; AdLoader2 reads it only when the SDK
        // callback arrives.
        AdLoader2(context, onLink).listener = showListener
    }

    // Falls back to a cached ad when the live load does not finish in time
    class ShowTimeout(timeout: Long, private val display: AdDisplayController, private val listener: AdLoader2.AdListener) : CountDownTimer(timeout, 1000) {

        /**
         * Sets timedOut before answering, so a later live success is stored rather than shown and
         * a later live error is ignored. It takes the connected slot first, then coolCache, clears
         * the slot used, and gives the held ad the live request's listener so its show callbacks
         * reach the same ShowAdListener.
         */
        override fun onFinish() {
            display.timedOut = true
            display.usingCache = true
            var cacheAd = display.adController.coolConnectedCache
            if (cacheAd == null) {
                display.usingCache = false
                cacheAd = display.adController.coolCache
            }
            display.loadingAdId = ""
            if (display.usingCache) {
                display.adController.coolConnectedCache = null
            } else {
                display.adController.coolCache = null
            }
            if (cacheAd != null) {
                ToolBox.log("展示-${AdsPlace.label(display.showPlace)} 超时 使用缓存 ${display.usingCache}", "ADLOG_SHOW")
                cacheAd.listener = listener
                cacheAd.place = display.showPlace
                display.showListener?.onCool(AdsHandlerStatus.ADS_SHOW, cacheAd)
            } else {
                ToolBox.log("展示-${AdsPlace.label(display.showPlace)} 超时 没有缓存 ${display.usingCache}", "ADLOG_SHOW")
                display.showListener?.onCool(AdsHandlerStatus.ADS_FAIL)
            }
        }

        /**
         * Only the finish matters; the one-second ticks are ignored.
         */
        override fun onTick(millisUntilFinished: Long) {}
    }
}

/*
 * Gates, preloads and shows two kinds of ads, called banan and cool here: banan ads are native ads
 * that bindNativeAd can lay out, and cool ads are held as AdLoader2 entries. Each show or cache
 * call first writes its listener and place onto the matching handler (AdShowManager or
 * AdDisplayController, both built with this manager), drops cache entries older than one hour, and
 * checks quotas with isAllowedToShow before delegating the load or display to that handler. Quotas
 * come from remote settings and from per-place click and show counters stored through ExploreNet
 * under "<place value>-c" and "<place value>-s". recordEvent increments those counters, and
 * isAllowedToShow reads them back.
 */
package app.ads2

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.binding.BananBinding
import app.binding.CoolBinding
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.fenbetia.explore.ExploreApplication
import com.fenbetia.explore.R
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.ToolBox
import com.fenbetia.explore.toolbox.VPNConnectManager
import com.fenbetia.explore.toolbox.model.AdsPlace
import com.fenbetia.explore.view.component.ad.AdsHandlerStatus

class AdsCacheManager {

    /**
     * Banan cache slots are cleared by clearExpiredCache one hour after their loadTime, and their
     * loaded ad is destroyed at that point.
     */
    var bananHomeCache: AdLoader? = null
    var bananResultCache: AdLoader? = null
    /**
     * Both handlers receive this manager at construction, and every show or cache method below
     * sets their listener and place fields before calling into them.
     */
    private val bananHandler = AdShowManager(this)
    private val coolHandler = AdDisplayController(this)
    /**
     * Cool cache slots expire after the same hour as the banan ones, but they are only
     * dereferenced, not destroyed.
     */
    var coolCache: AdLoader2? = null
    var coolConnectedCache: AdLoader2? = null

    /**
     * Of these three fields, this class itself only writes loading, and only through resetLoading.
     */
    var loading = false
    var lastLoadTime = 0L
    var retryCount = 0


    /**
     * If the place is disabled or over quota, the listener gets ADS_FAIL at once and a banan cache
     * load still starts, with no listener attached; otherwise the handler decides whether to show
     * a cached ad or load one.
     */
    fun showBanan(fragment: Fragment, onLink: Boolean, place: AdsPlace, bananListener: AdsCallback) {
        ToolBox.log("展示-${AdsPlace.label(place)}===================================", "ADLOG_SHOW")
        // Expired entries are removed before the handler runs, so it never sees an ad that is more
        // than an hour old.
        clearExpiredCache(true)
        bananHandler?.showListener = bananListener
        bananHandler?.showPlace = place
        val isAllowedToShow = isAllowedToShow(place)
        if (isAllowedToShow) {
            if (bananHandler == null) {
                bananListener.onBanan(AdsHandlerStatus.ADS_FAIL)
            } else {
                bananHandler?.showOrLoadAd(fragment, onLink)
            }
        } else {
            bananListener.onBanan(AdsHandlerStatus.ADS_FAIL)
            cacheBanan(fragment.requireContext(), onLink, place, null)
        }
    }

    /**
     * This follows the same flow as showBanan, but for cool ads: a refusal reports through onCool
     * and starts cacheCool with a null listener.
     */
    fun showCool(
        context: Context,
        onLink: Boolean,
        place: AdsPlace,
        bananListener: AdsCallback
    ) {
        ToolBox.log("展示-${AdsPlace.label(place)}===================================", "ADLOG_SHOW")
        coolHandler?.showListener = bananListener
        coolHandler?.showPlace = place
        clearExpiredCache(false)
        val isAllowedToShow = isAllowedToShow(place)
        if (isAllowedToShow) {
            if (coolHandler == null) {
                bananListener.onCool(AdsHandlerStatus.ADS_FAIL)
            } else {
                coolHandler?.showAd(context, onLink)
            }
        } else {
            bananListener.onCool(AdsHandlerStatus.ADS_FAIL)
            cacheCool(context, onLink, place, null)
        }
    }

    /**
     * Unlike showCool, this fails right away and starts no load when the handler has no cached ad
     * for this link state and place; the quota check only runs after that.
     */
    fun showCoolCached(
        context: Context,
        onLink: Boolean,
        place: AdsPlace,
        bananListener: AdsCallback
    ) {
        ToolBox.log("展示-${AdsPlace.label(place)}===================================", "ADLOG_SHOW")
        coolHandler?.showListener = bananListener
        coolHandler?.showPlace = place
        clearExpiredCache(false)
        if (coolHandler?.pickCachedAd(onLink, place) == null) {
            ToolBox.log("展示-${AdsPlace.label(place)} 没有缓存", "ADLOG_SHOW")
            bananListener.onCool(AdsHandlerStatus.ADS_FAIL)
            return
        }
        val isAllowedToShow = isAllowedToShow(place)
        if (isAllowedToShow) {
            if (coolHandler == null) {
                bananListener.onCool(AdsHandlerStatus.ADS_FAIL)
            } else {
                coolHandler?.showAd(context, onLink)
            }
        } else {
            bananListener.onCool(AdsHandlerStatus.ADS_FAIL)
            cacheCool(context, onLink, place, null)
        }
    }

    /**
     * Like showBanan, except that it asks the handler for a cached ad only and starts no cache
     * load when the quota check refuses.
     */
    fun loadBanan(fragment: Fragment, onLink: Boolean, place: AdsPlace, bananListener: AdsCallback) {
        ToolBox.log("展示-${AdsPlace.label(place)}===================================", "ADLOG_SHOW")
        clearExpiredCache(true)
        bananHandler?.showListener = bananListener
        bananHandler?.showPlace = place
        val isAllowedToShow = isAllowedToShow(place)
        if (isAllowedToShow) {
            if (bananHandler == null) {
                bananListener.onBanan(AdsHandlerStatus.ADS_FAIL)
            } else {
                bananHandler?.showCachedAd(fragment, onLink)
            }
        } else {
            bananListener.onBanan(AdsHandlerStatus.ADS_FAIL)
        }
    }

    /**
     * The checks run in order: remote enable flag, then the daily totals over all places, then the
     * limits for this place alone. For example, with the default settings and no ad-specific
     * limits, a place already shown 5 times is refused, and if three other places have 20 shows
     * each (60 in total), every place is refused, even one with zero shows of its own.
     */
    fun isAllowedToShow(place: AdsPlace): Boolean {
        val ad = ExploreNet.getInstance().adListController?.findAdForPlace(place)
        // If no ad config is found for the place, enabled falls back to 0, so a missing config
        // counts as remotely switched off.
        if ((ad?.enabled ?: 0) == 0) {
            ToolBox.log("${AdsPlace.label(place)} 远程关闭", "ADLOG_SHOW")
            return false
        }

        // Each global cap falls back to 60 when the countdown controller or its settings are null.
        val slap =
            ExploreNet.getInstance().adCountdownController?.settings?.userQuotidianGreatestAdsSlapFigure ?: 60
        val exhibition =
            ExploreNet.getInstance().adCountdownController?.settings?.userQuotidianGreatestAdsDisplayFigure ?: 60
        var currentSlap = 0
        var currentExhibition = 0
        var currentSlapCurrent = 0
        var currentExhibitionCurrent = 0

        // One pass over every place adds up the global totals and picks out the requested place's
        // own click and show counts.
        for (pp in AdsPlace.values()) {
            val c = ExploreNet.getInstance().getAdInt("${pp.value}-c")
            val s = ExploreNet.getInstance().getAdInt("${pp.value}-s")
            if (pp == place) {
                currentSlapCurrent = c
                currentExhibitionCurrent = s
            }

            currentSlap += c
            currentExhibition += s
        }

        // A cap is reached when the total equals it; for example, 60 shows against a cap of 60
        // already blocks the place.
        if (currentSlap >= slap || currentExhibition >= exhibition) {
            ToolBox.log("${AdsPlace.label(place)} 每日产品 限制上限 点击=$currentSlap/$slap 显示=$currentExhibition/$exhibition", "ADLOG_SHOW")
            return false
        }

        // Per-place limits fall back to 5 when the config does not supply them.
        val currentSlapLimit = ad?.dailyClickLimit ?: 5
        val currentExhibitionLimit = ad?.dailyShowLimit ?: 5
        if (currentSlapCurrent >= currentSlapLimit || currentExhibitionCurrent >= currentExhibitionLimit) {
            ToolBox.log("${AdsPlace.label(place)} 每日限制上限 点击=$currentSlapCurrent/$currentSlapLimit 显示=$currentExhibitionCurrent/$currentExhibitionLimit", "ADLOG_SHOW")
            return false
        }

        ToolBox.log("${AdsPlace.label(place)} 每日限制 点击=$currentSlapCurrent/$currentSlapLimit 显示=$currentExhibitionCurrent/$currentExhibitionLimit", "ADLOG_SHOW")
        return true
    }

    /**
     * The cool slot is primed with the I_COOL place and the caller's listener, and the banan slot
     * with B_HOME and no listener.
     */
    fun preloadAds(context: Context, bananListener: AdsCallback?) {
        cacheCool(context, false, AdsPlace.I_COOL, bananListener)
        cacheBanan(context, false, AdsPlace.B_HOME, null)
    }

    /**
     * Whether a load happens depends on the B_HOME and B_RESULT quotas, not on the place argument,
     * which only sets cachePlace. If both are refused, the result is ADS_FAIL; if only home
     * passes, or both pass, a load starts; if only result passes, a load starts only when onLink
     * is true, and otherwise the result is ADS_FAIL.
     */
    fun cacheBanan(context: Context, onLink: Boolean, place: AdsPlace, bananListener: AdsCallback?) {
        ToolBox.log("缓存-${AdsPlace.label(place)}===================================", "ADLOG_SHOW")
        clearExpiredCache(true)
        val checkHome = isAllowedToShow(AdsPlace.B_HOME)
        val checkResult = isAllowedToShow(AdsPlace.B_RESULT)
        bananHandler?.cacheListener = bananListener
        bananHandler?.cachePlace = place
        if (bananHandler == null) {
            bananListener?.onBanan(AdsHandlerStatus.ADS_FAIL)
        } else {
            if (!checkHome && !checkResult) {
                bananListener?.onBanan(AdsHandlerStatus.ADS_FAIL)
            } else if (checkHome && !checkResult) {
                bananHandler?.loadCacheAd(context, onLink)
            } else if (!checkHome && checkResult) {
                if (onLink) {
                    bananHandler?.loadCacheAd(context, onLink)
                } else {
                    bananListener?.onBanan(AdsHandlerStatus.ADS_FAIL)
                }
            } else {
                bananHandler?.loadCacheAd(context, onLink)
            }
        }
    }

    /**
     * Loading is gated by canShowCoolPlace, so a cache load starts whenever any of the four cool
     * display places still has quota, even if the given place has none.
     */
    fun cacheCool(context: Context, onLink: Boolean, place: AdsPlace, bananListener: AdsCallback?) {
        ToolBox.log("缓存-${AdsPlace.label(place)}===================================", "ADLOG_SHOW")
        coolHandler?.failListener = bananListener
        coolHandler?.cachePlace = place
        clearExpiredCache(false)
        val isAllowedToShow = isAllowedToShow(place)
        if (canShowCoolPlace()) {
            if (coolHandler == null) {
                bananListener?.onCool(AdsHandlerStatus.ADS_FAIL)
            } else {
                coolHandler?.loadCache(context, onLink)
            }
        } else {
            ToolBox.log("缓存-${AdsPlace.label(place)} 其他都没次数了，不再缓存", "ADLOG_SHOW")
        }
    }

    /**
     * Returns true only when the VPN is not in the middle of connecting and no AdActivity is
     * currently registered with the activity tracker.
     */
    fun canShowForType(type: String): Boolean {
        // The type does not change the result
        when (type) {
            "maps" -> {}
            "menu" -> {}
            "service" -> {}
        }
        if (!VPNConnectManager.getInstance().isConnecting()) {
            // A null application instance or tracker counts as no ad activity, which leaves the
            // VPN state to decide the result.
            val adActivityShown = ExploreApplication.instance?.let {
                it.activityTracker?.isActivityRegistered(AdActivity::class.java)
            } ?: false // 检查 activity 是否已注册
            if (!adActivityShown) {
                return true
            }
        }
        return false
    }

    /**
     * Stops at the first of I_HOME, I_SUCCESS, I_DIS and I_HOT that passes isAllowedToShow. Each
     * check reads the counters of every place again, and I_COOL is not one of the places checked.
     */
    fun canShowCoolPlace(): Boolean {
        if (isAllowedToShow(AdsPlace.I_HOME)) {
            return true
        }
        if (isAllowedToShow(AdsPlace.I_SUCCESS)) {
            return true
        }
        if (isAllowedToShow(AdsPlace.I_DIS)) {
            return true
        }
        if (isAllowedToShow(AdsPlace.I_HOT)) {
            return true
        }
        return false
    }

    /**
     * An entry expires when now reaches loadTime plus 3,600,000 ms; for example, an entry with
     * loadTime 1,000 is removed from now = 3,601,000 onward. The flag decides whether the banan
     * slots or the cool slots are checked.
     */
    fun clearExpiredCache(isBanan: Boolean) {
        val now = System.currentTimeMillis()
        if (isBanan) {
            if (bananHomeCache != null && bananHomeCache!!.loadTime + 3600 * 1000 <= now) {
                ToolBox.log("广告 首页原生 未连接 缓存超时清理", "ADLOG_SHOW")
                // The native ad is destroyed before its reference is dropped, so its resources are
                // released as well as the slot.
                bananHomeCache?.loadedAd?.destroy()
                bananHomeCache = null
            }

            if (bananResultCache != null && bananResultCache!!.loadTime + 3600 * 1000 <= now) {
                ToolBox.log("广告 结果原生 已连接 缓存超时清理", "ADLOG_SHOW")
                bananResultCache?.loadedAd?.destroy()
                bananResultCache = null
            }
        } else {
            if (coolCache != null && coolCache!!.loadTime + 3600 * 1000 <= now) {
                ToolBox.log("广告 插页 未连接 缓存超时清理", "ADLOG_SHOW")
                coolCache = null
            }

            if (coolConnectedCache != null && coolConnectedCache!!.loadTime + 3600 * 1000 <= now) {
                ToolBox.log("广告 插页 已连接 缓存超时清理", "ADLOG_SHOW")
                coolConnectedCache = null
            }
        }
    }

    /**
     * Does nothing if any argument is null. layoutType 0, 1 and 2 pick the button style; other
     * values keep the layout's default.
     */
    fun bindNativeAd(
        context: Context?,
        nativeAd: NativeAd?,
        container: FrameLayout?,
        layoutType: Int,
        isBanan: Boolean
    ) {
        if (nativeAd == null || container == null || context == null) {
            return
        }
        // The two branches differ only in which binding they inflate, so an edit to one should be
        // copied to the other.
        if (isBanan) {
            val adView = BananBinding.inflate(LayoutInflater.from(context))
            val adStartView = adView.adLayout
            adView.mediaView.visibility = View.VISIBLE
            // The media view and the asset views are registered on the NativeAdView before
            // setNativeAd is called, so the SDK attaches media and click handling to these views.
            adStartView.mediaView = adView.mediaView
            when (layoutType) {
                0 -> {
                    adView.callToAction.setBackgroundResource(R.drawable.btn_default)
                    // Style 0 hides the button label by making its text transparent.
                    adView.callToAction.setTextColor(Color.TRANSPARENT)
                }

                1 -> {
                    adView.callToAction.setBackgroundResource(R.drawable.btn_green)
                    adView.callToAction.setTextColor(Color.WHITE)
                }

                2 -> {
                    adView.callToAction.setBackgroundResource(R.drawable.btn_yellow)
                    adView.callToAction.setTextColor(Color.WHITE)
                }
            }


            adStartView.headlineView = adView.headline
            adStartView.bodyView = adView.body
            adStartView.callToActionView = adView.callToAction

            adView.headline.text = nativeAd.headline
            nativeAd.mediaContent?.let { adView.mediaView.setMediaContent(it) }
            // Empty text is hidden with INVISIBLE rather than GONE, which keeps its space in the
            // layout.
            if (TextUtils.isEmpty(nativeAd.body)) {
                adView.body.visibility = View.INVISIBLE
            } else {
                adView.body.visibility = View.VISIBLE
                adView.body.text = nativeAd.body
            }

            if (TextUtils.isEmpty(nativeAd.callToAction)) {
                adView.callToAction.visibility = View.INVISIBLE
            } else {
                adView.callToAction.visibility = View.VISIBLE
                adView.callToAction.text = nativeAd.callToAction
            }

            adStartView.setNativeAd(nativeAd)

            // Any earlier ad view is removed first, so binding again replaces the old view rather
            // than adding a second one.
            container.removeAllViews()
            container.addView(adView.root)
        } else {
            val adView = CoolBinding.inflate(LayoutInflater.from(context))
            val adStartView = adView.adLayout
            adView.mediaView.visibility = View.VISIBLE
            adStartView.mediaView = adView.mediaView
            when (layoutType) {
                0 -> {
                    adView.callToAction.setBackgroundResource(R.drawable.btn_default)
                    adView.callToAction.setTextColor(Color.TRANSPARENT)
                }

                1 -> {
                    adView.callToAction.setBackgroundResource(R.drawable.btn_green)
                    adView.callToAction.setTextColor(Color.WHITE)
                }

                2 -> {
                    adView.callToAction.setBackgroundResource(R.drawable.btn_yellow)
                    adView.callToAction.setTextColor(Color.WHITE)
                }
            }


            adStartView.headlineView = adView.headline
            adStartView.bodyView = adView.body
            adStartView.callToActionView = adView.callToAction

            adView.headline.text = nativeAd.headline
            nativeAd.mediaContent?.let { adView.mediaView.setMediaContent(it) }
            if (TextUtils.isEmpty(nativeAd.body)) {
                adView.body.visibility = View.INVISIBLE
            } else {
                adView.body.visibility = View.VISIBLE
                adView.body.text = nativeAd.body
            }

            if (TextUtils.isEmpty(nativeAd.callToAction)) {
                adView.callToAction.visibility = View.INVISIBLE
            } else {
                adView.callToAction.visibility = View.VISIBLE
                adView.callToAction.text = nativeAd.callToAction
            }

            adStartView.setNativeAd(nativeAd)

            container.removeAllViews()
            container.addView(adView.root)
        }
    }

    /**
     * Uses the same home and result gating as cacheBanan but goes through preloadAd; it has no
     * listener, so the refused cases finish without any callback.
     */
    fun supplementBananCache(context: Context, onLink: Boolean, place: AdsPlace) {
        ToolBox.log("补充缓存-${AdsPlace.label(place)}===================================", "ADLOG_SHOW")
        clearExpiredCache(true)
        val checkHome = isAllowedToShow(AdsPlace.B_HOME)
        val checkResult = isAllowedToShow(AdsPlace.B_RESULT)
        bananHandler?.cachePlace = place
        if (bananHandler != null) {
            if (checkHome && checkResult) {
                bananHandler?.preloadAd(context, onLink)
            } else if (checkHome && !checkResult) {
                bananHandler?.preloadAd(context, onLink)
            } else if (!checkHome && checkResult && onLink) {
                bananHandler?.preloadAd(context, onLink)
            }
        }
    }

    /**
     * Uses the same any-place gating as cacheCool but calls fillCache, and it does not set the
     * handler's failListener.
     */
    fun supplementCoolCache(context: Context, onLink: Boolean, place: AdsPlace) {
        ToolBox.log("补充缓存-${AdsPlace.label(place)}===================================", "ADLOG_SHOW")
        coolHandler?.cachePlace = place
        clearExpiredCache(false)
        val isAllowedToShow = isAllowedToShow(place)
        if (canShowCoolPlace()) {
            if (coolHandler != null) {
                coolHandler?.fillCache(context, onLink)
            }
        } else {
            ToolBox.log("缓存-${AdsPlace.label(place)} 其他都没次数了，不再缓存", "ADLOG_SHOW")
        }
    }

    fun resetLoading() {
        loading = false
    }

    /**
     * Adds one to the stored click or show counter that isAllowedToShow reads. The log shows the
     * count from before the increment, so the first click stores 1 but logs 0.
     */
    fun recordEvent(place: AdsPlace, isClick: Boolean) {
        if (isClick) {
            val count = ExploreNet.getInstance().getAdInt("${place.value}-c")
            ExploreNet.getInstance().putAdInt("${place.value}-c", count + 1)
            ToolBox.log("展示-${AdsPlace.label(place)} 点击 $count", "ADLOG_SHOW")
        } else {
            val count = ExploreNet.getInstance().getAdInt("${place.value}-s")
            ExploreNet.getInstance().putAdInt("${place.value}-s", count + 1)
            ToolBox.log("展示-${AdsPlace.label(place)} 显示 $count", "ADLOG_SHOW")
        }
    }
}

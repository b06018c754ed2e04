/*
 * Decides where each native ad for a screen comes from: a cached AdLoader held in adController's
 * result and home slots, or a fresh load. findCachedAd picks a slot and records in fromCache which
 * one it took, and the show methods rely on that flag to empty that same slot. loadingAdsId is
 * shared by the loads started from loadCacheAd and showOrLoadAd. It blocks a second request for
 * the same unit id until the current one loads or fails. Outcomes go to showListener for display
 * and to cacheListener for background caching, while preloadAd refills only the home slot.
 */
package app.ads2

import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.fenbetia.explore.ExploreApplication
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.ToolBox
import com.fenbetia.explore.toolbox.model.AdsPlace
import com.fenbetia.explore.view.component.ad.AdsHandlerStatus
import com.google.android.gms.ads.LoadAdError

/**
 * 统一管理广告的展示逻辑
 */
class AdShowManager(val adController: AdsCacheManager) {
    /**
     * 是否用的是 result 缓存
     */
    private var fromCache = false

    /**
     * 完成结果回调，用来更新广告状态
     */
    var showListener: AdsCallback? = null

    /**
     * Id of the request in flight from loadCacheAd or showOrLoadAd, or empty when none; preloadAd
     * neither sets nor checks it.
     */
    private var loadingAdsId: String = ""

    /**
     * Place stamped on ads handed to showListener and passed to event recording; set it before
     * calling showCachedAd or showOrLoadAd.
     */
    var showPlace: AdsPlace = AdsPlace.B_HOME

    /**
     * 仅展示缓存广告
     */
    fun showCachedAd(
        fragment: Fragment,
        isResult: Boolean
    ) {
        // Must run before the slot is cleared below, because this call is what sets fromCache.
        val adLoader = findCachedAd(showPlace, isResult)
        val adsListener = object : AdLoader.AdLoadListener {
            override fun onAdShowing() {
                adController.recordEvent(showPlace, false)
            }

            override fun onAdLoaded(ad: AdLoader) {
                //本次页面已经关闭则不进行广告展示
                val shouldCancelShow = ExploreApplication.instance?.activityTracker?.isPageGone(fragment) == true
                // When the fragment's page is gone, an ad from a request still marked in flight is
                // parked in the slot matching isResult instead of being lost. In either case the
                // flag is cleared and nothing is shown.
                if (shouldCancelShow) {
                    if (loadingAdsId.isNotEmpty()) {
                        loadingAdsId = ""
                        if (isResult) {
                            adController.bananResultCache = ad
                        } else {
                            adController.bananHomeCache = ad
                        }
                    }
                    ToolBox.log("展示-${AdsPlace.label(showPlace)} 界面销毁，不进行展示 $isResult", "ADLOG_SHOW")
                    loadingAdsId = ""
                    return
                }
                loadingAdsId = ""
                ToolBox.log("展示-${AdsPlace.label(showPlace)} 实时展示 $isResult", "ADLOG_SHOW")
                ad.place = showPlace
                showListener?.onBanan(AdsHandlerStatus.ADS_SHOW, ad.loadedAd)
            }

            // Clearing the flag lets the same id be requested again after a failure.
            override fun onAdFailed(error: LoadAdError) {
                loadingAdsId = ""
                ToolBox.log("展示-${AdsPlace.label(showPlace)} 失败 ${error.code}", "ADLOG_SHOW")
                showListener?.onBanan(AdsHandlerStatus.ADS_FAIL)
            }

            override fun onAdClicked() {
                // Every onAdClicked in this class sets adController.loading.
                adController.loading = true
                adController.recordEvent(showPlace, true)
                showListener?.onBanan(AdsHandlerStatus.ADS_CLICK)
            }
        }
        // A cached ad is handed over at once. Its slot is emptied so a later lookup cannot return
        // the same ad again. The listener is swapped so later impression and click callbacks are
        // recorded for showPlace.
        if (adLoader != null) {
            loadingAdsId = ""
            ToolBox.log("展示-${AdsPlace.label(showPlace)} 使用缓存 $fromCache", "ADLOG_SHOW")
            if (fromCache) {
                adController.bananResultCache = null
            } else {
                adController.bananHomeCache = null
            }
            adLoader.listener = adsListener
            adLoader.place = showPlace
            showListener?.onBanan(AdsHandlerStatus.ADS_SHOW, adLoader.loadedAd)
            return
        }
        // No fresh load here: on a cache miss the caller simply gets ADS_FAIL.
        showListener?.onBanan(AdsHandlerStatus.ADS_FAIL)
    }

    /**
     * 补充首页缓存广告
     */
    fun preloadAd(context: Context, isResult: Boolean) {
        // Only the home slot is checked and filled, whatever isResult is; isResult only selects
        // which unit id is picked.
        if (adController.bananHomeCache != null) {
            ToolBox.log("补充缓存-${AdsPlace.label(cachePlace)} 已经存在缓存 $isResult", "ADLOG_SHOW")
            return
        }
        val adsId = ExploreNet.getInstance().adListController?.pickNativeId(isResult)

        if (TextUtils.isEmpty(adsId)) {
            ToolBox.log("补充缓存-${AdsPlace.label(cachePlace)} adsId null", "ADLOG_SHOW")
            return
        }
        val adsListener = object : AdLoader.AdLoadListener {
            override fun onAdShowing() {
                ToolBox.log("补充缓存-${AdsPlace.label(cachePlace)} onAdShowing", "ADLOG_SHOW")
            }

            override fun onAdLoaded(ad: AdLoader) {
                ToolBox.log("补充缓存-${AdsPlace.label(cachePlace)} 缓存ad $isResult", "ADLOG_SHOW")
                ad.place = cachePlace
                adController.bananHomeCache = ad
            }

            override fun onAdFailed(error: LoadAdError) {
                ToolBox.log("补充缓存-${AdsPlace.label(cachePlace)} 失败 ${error.code}", "ADLOG_SHOW")
            }

            override fun onAdClicked() {
                adController.loading = true
                ToolBox.log("补充缓存-${AdsPlace.label(cachePlace)} onAdClicked", "ADLOG_SHOW")
            }
        }
        // The loader begins loading in its constructor; the listener is attached right after.
        AdLoader(context, isResult).listener = adsListener
    }

    /**
     * Place stamped on ads loaded for the cache; set it before loadCacheAd or preloadAd.
     */
    var cachePlace: AdsPlace = AdsPlace.B_HOME
    var cacheListener: AdsCallback? = null

    /**
     * 加载广告并放入缓存
     */
    fun loadCacheAd(
        context: Context,
        isResult: Boolean
    ) {
        // With the matching slot already full, no load starts, and cacheListener gets ADS_FAIL,
        // meaning nothing new was loaded. Example: isResult true, result slot full, home slot
        // empty, so the home slot is still topped up through supplementBananCache.
        if ((if (isResult) adController.bananResultCache else adController.bananHomeCache) != null) {
            ToolBox.log("缓存-${AdsPlace.label(cachePlace)} 已经存在缓存 $isResult", "ADLOG_SHOW")
            if (isResult && adController.bananHomeCache == null){
                //补充 一下
                adController.supplementBananCache(context, true,cachePlace)
            }
            cacheListener?.onBanan(AdsHandlerStatus.ADS_FAIL)
            return
        }
        val adsId = ExploreNet.getInstance().adListController?.pickNativeId(isResult)

        if (TextUtils.isEmpty(adsId)) {
            ToolBox.log("缓存-${AdsPlace.label(cachePlace)} adsId null", "ADLOG_SHOW")
            cacheListener?.onBanan(AdsHandlerStatus.ADS_FAIL)
            return
        }
        // A second call for an id already in flight is refused rather than issuing a duplicate
        // request.
        if (TextUtils.equals(adsId, loadingAdsId)) {
            ToolBox.log("缓存-${AdsPlace.label(cachePlace)} adsId 正在加载中，不再重复加载", "ADLOG_SHOW")
            cacheListener?.onBanan(AdsHandlerStatus.ADS_FAIL)
            return
        }
        loadingAdsId = adsId ?: ""
        val adsListener = object : AdLoader.AdLoadListener {
            override fun onAdShowing() {
                ToolBox.log("缓存-${AdsPlace.label(cachePlace)} onAdShowing", "ADLOG_SHOW")
            }

            override fun onAdLoaded(ad: AdLoader) {
                ToolBox.log("缓存-${AdsPlace.label(cachePlace)} 缓存ad $isResult", "ADLOG_SHOW")
                ad.place = cachePlace
                // cacheListener hears ADS_SHOW before the ad is stored, so anything reading the
                // slot during that callback still finds it empty.
                cacheListener?.onBanan(AdsHandlerStatus.ADS_SHOW)

                loadingAdsId = ""
                if (isResult) {
                    adController.bananResultCache = ad
                } else {
                    adController.bananHomeCache = ad
                }
                // After a result load, the home slot is refilled too if it is empty, matching the
                // early-return path above.
                if (isResult && adController.bananHomeCache == null){
                    //补充 一下
                    adController.supplementBananCache(context, true,cachePlace)
                }

            }

            override fun onAdFailed(error: LoadAdError) {
                loadingAdsId = ""
                ToolBox.log("缓存-${AdsPlace.label(cachePlace)} 失败 ${error.code}", "ADLOG_SHOW")
                cacheListener?.onBanan(AdsHandlerStatus.ADS_FAIL)
            }

            override fun onAdClicked() {
                adController.loading = true
                ToolBox.log("缓存-${AdsPlace.label(cachePlace)} onAdClicked", "ADLOG_SHOW")
            }

        }

        AdLoader(context, isResult).listener = adsListener
    }


    /**
     * 展示广告 或者 加载并展示
     */
    fun showOrLoadAd(
        fragment: Fragment,
        isResult: Boolean
    ) {
        // The cache is consulted first; only a miss leads to the network load further down.
        val adLoader = findCachedAd(showPlace, isResult)
        val adsListener = object : AdLoader.AdLoadListener {
            override fun onAdShowing() {
                adController.recordEvent(showPlace, false)
                // Each impression of an ad shown through this path triggers a cache refill for the
                // next show.
                adController.cacheBanan(fragment.requireContext(), isResult, showPlace, null)
            }

            override fun onAdLoaded(ad: AdLoader) {
                val shouldCancelShow = ExploreApplication.instance?.activityTracker?.isPageGone(fragment) == true
                if (shouldCancelShow) {
                    //本次页面已经关闭则不进行广告展示
                    if (loadingAdsId.isNotEmpty()) {
                        loadingAdsId = ""
                        if (isResult) {
                            adController.bananResultCache = ad
                        } else {
                            adController.bananHomeCache = ad
                        }
                    }
                    ToolBox.log("展示-${AdsPlace.label(showPlace)} 界面销毁，不进行展示 $isResult", "ADLOG_SHOW")
                    loadingAdsId = ""
                    return
                }

                loadingAdsId = ""
                ToolBox.log("展示-${AdsPlace.label(showPlace)} 实时展示 $isResult", "ADLOG_SHOW")
                ad.place = showPlace
                showListener?.onBanan(AdsHandlerStatus.ADS_SHOW, ad.loadedAd)
            }

            override fun onAdFailed(error: LoadAdError) {
                loadingAdsId = ""
                ToolBox.log("展示-${AdsPlace.label(showPlace)} 失败 ${error.code}", "ADLOG_SHOW")
                showListener?.onBanan(AdsHandlerStatus.ADS_FAIL)
            }

            override fun onAdClicked() {
                adController.loading = true
                adController.recordEvent(showPlace, true)
                showListener?.onBanan(AdsHandlerStatus.ADS_CLICK)
            }

        }
        // Same hand-over as in showCachedAd: empty the slot fromCache points to, rebind the
        // listener and show immediately.
        if (adLoader != null) {
            loadingAdsId = ""
            ToolBox.log("展示-${AdsPlace.label(showPlace)} 使用缓存 $fromCache", "ADLOG_SHOW")
            if (fromCache) {
                adController.bananResultCache = null
            } else {
                adController.bananHomeCache = null
            }
            adLoader.listener = adsListener
            adLoader.place = showPlace
            showListener?.onBanan(AdsHandlerStatus.ADS_SHOW, adLoader.loadedAd)
            return
        }
        // From here no cached ad was usable, and a new request follows, with the same unit-id
        // checks as loadCacheAd.
        val adsId = ExploreNet.getInstance().adListController?.pickNativeId(isResult)
        if (TextUtils.isEmpty(adsId)) {
            ToolBox.log("展示-${AdsPlace.label(showPlace)} adsId null", "ADLOG_SHOW")
            showListener?.onBanan(AdsHandlerStatus.ADS_FAIL)
            return
        }
        if (TextUtils.equals(adsId, loadingAdsId)) {
            ToolBox.log("展示-${AdsPlace.label(showPlace)} 已经在加载了，不重复加载", "ADLOG_SHOW")
            showListener?.onBanan(AdsHandlerStatus.ADS_FAIL)
            return
        }
        // Marked before the loader exists so an overlapping call for the same id is rejected by
        // the check above.
        loadingAdsId = adsId ?: ""
        // 开始加载广告
        AdLoader(fragment.requireContext(), isResult).listener = adsListener

    }

    /**
     * 查找当前展示时可用的缓存广告
     */
    fun findCachedAd(showPlace: AdsPlace, isResult: Boolean): AdLoader? {
        // fromCache ends true only when the returned ad comes from the result slot.
        fromCache = false
        var adsView: AdLoader? = null
        // For B_HOME the result slot is preferred, then the home slot, regardless of isResult.
        if (showPlace == AdsPlace.B_HOME) {
            adsView = adController.bananResultCache
            fromCache = true
            if (adsView == null) {
                fromCache = false
                adsView = adController.bananHomeCache
            }
        } else {
            // Other places use the same preference only for non-result requests. A non-home place
            // with isResult true always gets null, so showOrLoadAd loads fresh and showCachedAd
            // reports ADS_FAIL.
            if (!isResult) {
                adsView = adController.bananResultCache
                fromCache = true
                if (adsView == null) {
                    fromCache = false
                    adsView = adController.bananHomeCache
                }
            }
        }
        return adsView
    }
}

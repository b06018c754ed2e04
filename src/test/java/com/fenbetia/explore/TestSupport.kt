/*
 * Shared helpers for Robolectric tests: one lazily started backend per process, a polling wait
 * that drives the main looper, and a helper that fetches ad places and then caches an
 * interstitial.
 */
package com.fenbetia.explore

import android.os.Looper
import backend.Backend
import com.fenbetia.explore.net.ExploreNet
import com.fenbetia.explore.toolbox.model.AdsPlace
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URI

/** The backend replacement, started once on the 127.0.0.1 port that the explore.baseUrl setting names. */
object TestBackend {
    /**
     * Started on first access only; its port comes from the explore.baseUrl system property, which
     * must therefore be set before that.
     */
    val backend: Backend by lazy { Backend().also { it.start(URI(System.getProperty("explore.baseUrl")).port) } }
}

/** Runs the main looper, giving the network real time, until the condition holds. */
fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Idling first runs posted callbacks before each check; the 20 ms sleep gives network
        // threads time, and check throws IllegalStateException once timeoutMs has passed.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}

/** Ad places from the backend, then an interstitial cached as the launch preload does. */
fun cacheInterstitial() {
    val net = ExploreNet.getInstance()
    var fetched = false
    net.adListController!!.fetchAds { fetched = true }
    waitUntil { fetched }
    net.adsCacheManager!!.cacheCool(RuntimeEnvironment.getApplication(), false, AdsPlace.I_COOL, null)
    waitUntil { net.adsCacheManager!!.coolCache != null }
}

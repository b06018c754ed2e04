package com.fenbetia.explore

import android.app.Application
import android.content.pm.ApplicationInfo
import com.fenbetia.explore.net.ExploreNet
import loader.AdsLoader

class ExploreApplication : Application() {

    var activityTracker: AdsLoader? = null
        private set

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Test mode follows the debuggable flag; ExploreNet is ready before the loader thread starts.
        ExploreNet.getInstance().init(this, (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        // The loader is set up off the main thread.
        Thread {
            // The loader is stored in activityTracker before initialize() returns, so a non-null
            // value may not be initialized yet.
            val loader = AdsLoader().also { activityTracker = it }
            loader.initialize(this)
            Thread.sleep(500)
        }.start()
    }

    companion object {
        var instance: ExploreApplication? = null
            private set
    }
}

package com.fenbetia.explore

import android.app.Application
import loader.AdsLoader

class ExploreApplication : Application() {

    var sdkInitializer: AdsLoader? = null
        private set

    override fun onCreate() {
        super.onCreate()
        instance = this
        // The loader is set up off the main thread.
        Thread {
            val appCtx: ExploreApplication = this
            // The loader is stored in sdkInitializer before initialize() returns, so a non-null
            // value may not be initialized yet.
            val loader = AdsLoader().also { sdkInitializer = it }
            loader.initialize(appCtx)
            Thread.sleep(500)
        }.start()
    }

    companion object {
        var instance: ExploreApplication? = null
            private set
    }
}

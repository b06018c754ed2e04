/*
 * Result handler for the install log that stores BaseData/Install as true on success, so recordLog
 * skips later install reports.
 */
package com.fenbetia.explore.toolbox.model

import com.fenbetia.explore.net.ExploreNet
import callback.ResultCallback
import java.lang.reflect.Type

open class InstallStatusCallback : ResultCallback<String>() {
    override fun onSuccess(data: String?) {
        ExploreNet.getInstance().putBoolean("BaseData", "Install", true)
    }

    override fun getType(): Type? {
        return null
    }
}

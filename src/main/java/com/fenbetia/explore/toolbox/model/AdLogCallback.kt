/*
 * Ad-value upload result handler that does nothing on success and reports a null type.
 */
package com.fenbetia.explore.toolbox.model

import callback.ResultCallback
import java.lang.reflect.Type

open class AdLogCallback : ResultCallback<String>() {
    override fun onSuccess(data: String?) {

    }

    override fun getType(): Type? {
        return null
    }

}

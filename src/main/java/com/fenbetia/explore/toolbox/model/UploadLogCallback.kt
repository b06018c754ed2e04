package com.fenbetia.explore.toolbox.model

import callback.ResultCallback
import java.lang.reflect.Type

/**
 * Used for non-install status logs. Success changes no state.
 */
open class UploadLogCallback : ResultCallback<String>() {
    override fun onSuccess(data: String?) {

    }

    override fun getType(): Type? {
        return null
    }

}

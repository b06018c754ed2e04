/*
 * Gson target for the region config reply, whose settings object maps to Means.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class ConfigResponse(
    @SerializedName("settings")
    val settings: Means? = null
)

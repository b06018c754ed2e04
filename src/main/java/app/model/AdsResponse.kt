/*
 * Gson target for the reply that lists every ad place as a PlaceConfig.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class AdsResponse(
    @SerializedName("ads")
    val ads: MutableList<PlaceConfig>? = mutableListOf()
)

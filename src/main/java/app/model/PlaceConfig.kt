package app.model

import com.google.gson.annotations.SerializedName

/**
 * One ad place: placeId is an AdsPlace value, content its ad unit id, enabled 0 turns it off,
 * layoutType picks the native ad's button style. Absent fields stay null so the readers' own
 * defaults apply.
 */
data class PlaceConfig(
    @SerializedName("placeId")
    val placeId: Int? = null,
    @SerializedName("content")
    val content: String? = null,
    @SerializedName("enabled")
    val enabled: Int? = null,
    @SerializedName("dailyClickLimit")
    val dailyClickLimit: Int? = null,
    @SerializedName("dailyShowLimit")
    val dailyShowLimit: Int? = null,
    @SerializedName("layoutType")
    val layoutType: Int? = null,
    @SerializedName("adsCall")
    val adsCall: String? = null
)

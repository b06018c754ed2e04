/*
 * Response envelope pairing a state code and an explanatory note with one News object.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * news defaults to an empty News() when the key is absent.
 */
data class VPNServerData(
    @SerializedName("explanatoryNote")
    val explanatoryNote: String? = "",
    @SerializedName("news")
    val news: News? = News(),
    @SerializedName("state")
    val state: Int? = 0
)

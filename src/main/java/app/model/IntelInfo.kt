package app.model

import com.google.gson.annotations.SerializedName

/**
 * outTime is the token's expiry in epoch milliseconds.
 */
data class IntelInfo(
    @SerializedName("token")
    val token: String? = "",
    @SerializedName("outTime")
    val outTime: Long? = 0L
)

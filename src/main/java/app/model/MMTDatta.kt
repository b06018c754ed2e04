/*
 * Wraps a condition code, an IntelInfo payload and a notes string for Gson parsing.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class MMTDatta(
    @SerializedName("condition")
    val condition: Int? = 0,
    @SerializedName("intel")
    val intel: IntelInfo? = IntelInfo(),
    @SerializedName("notes")
    val notes: String? = ""
)

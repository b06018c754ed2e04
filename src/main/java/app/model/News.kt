/*
 * Describes connection parameters and identifiers parsed from JSON, along with two Long
 * timestamps.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * time and timeId are the only mutable fields and are non-null Longs defaulting to 0, so callers
 * can set them after parsing.
 */
data class News(
    @SerializedName("agreeOn")
    val agreeOn: String? = "",
    @SerializedName("connectionParam")
    val connectionParam: String? = "",
    @SerializedName("hardwareId")
    val hardwareId: String? = "",
    @SerializedName("learningForm")
    val learningForm: String? = "",
    @SerializedName("unitForm")
    val unitForm: String? = "",
    @SerializedName("useTo")
    val useTo: String? = "",
    @SerializedName("time")
    var time: Long = 0L,
    @SerializedName("timeId")
    var timeId: Long = 0L
)

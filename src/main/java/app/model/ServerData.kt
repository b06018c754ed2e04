/*
 * Response envelope holding a state code, an explanatory note and a list of Record entries.
 */
package app.model

import com.google.gson.annotations.SerializedName
import com.fenbetia.explore.toolbox.datas.Record

/**
 * record defaults to an empty list, but an explicit JSON null still yields null.
 */
data class ServerData(
    @SerializedName("explanatoryNote")
    val explanatoryNote: String? = "",
    @SerializedName("record")
    val record: List<Record>? = listOf(),
    @SerializedName("state")
    val state: Int? = 0
)

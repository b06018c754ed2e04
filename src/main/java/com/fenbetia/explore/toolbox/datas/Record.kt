/*
 * Gson-mapped, serializable entry with an English designation, location names and a site address.
 * Every field is nullable and has a default. The defaults fill keys missing from the JSON, but an
 * explicit JSON null still sets the field to null.
 */
package com.fenbetia.explore.toolbox.datas

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Record(
    @SerializedName("dailyRecordId"  ) var dailyRecordId: String?       = "",
    @SerializedName("designationEn"  ) var designationEn: String?       = "",
    @SerializedName("isFellow"       ) var isFellow: Int?               = 0,
    @SerializedName("laterPeriods"   ) var laterPeriods: List<Any?>?    = listOf(),
    @SerializedName("locationNames"  ) var locationNames: LocationNames? = LocationNames(),
    @SerializedName("noId"           ) var noId: Long?                  = 0,
    @SerializedName("siteIp"         ) var siteIp: String?              = ""
): Serializable

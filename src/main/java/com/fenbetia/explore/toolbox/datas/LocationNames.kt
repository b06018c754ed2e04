/*
 * Gson-mapped, serializable holder for a place's name, read from the JSON key en.
 */
package com.fenbetia.explore.toolbox.datas

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LocationNames(
    @SerializedName("en") var en: String? = ""
):Serializable

/*
 * Gson model of a reply whose info field holds an IpInfo; null when absent.
 */
package model

import app.model.IpInfo
import com.google.gson.annotations.SerializedName

data class IpInfoResponse(
    @SerializedName("info")
    val info: IpInfo? = null
)

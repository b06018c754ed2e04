/*
 * Holds IP-based location and network details parsed from JSON by Gson, with each property bound
 * to its JSON key through @SerializedName.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to empty text. A key absent from the JSON keeps that default, but an
 * explicit JSON null leaves the field null.
 */
data class IpInfo(
    @SerializedName("altitude")
    val altitude: String? = "", // 海拔
    @SerializedName("continentSize")
    val continentSize: String? = "", // 大陆
    @SerializedName("countryCode")
    val countryCode: String? = "", // 国家
    @SerializedName("dayZone")
    val dayZone: String? = "", // 时区
    @SerializedName("distributeType")
    val distributeType: String? = "", // 运营商
    @SerializedName("ipNumer")
    val ipNumer: String? = "", // 本机IP
    @SerializedName("landscape")
    val landscape: String? = "", // 经度
    @SerializedName("longitude")
    val longitude: String? = "", // 纬度
    @SerializedName("measure")
    val measure: String? = "", // 城市
    @SerializedName("mailNum")
    val mailNum: String? = "", // 邮编
    @SerializedName("urbanize")
    val urbanize: String? = "" // 区
)

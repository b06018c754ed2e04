package app.model

import b9.c_2

/**
 * Every field is a nullable String defaulting to empty, so coordinates and altitude need parsing
 * before numeric use and may be null or blank.
 */
data class IpInfo(
    @c_2("altitude")
    val altitude: String? = "", // 海拔
    @c_2("continentSize")
    val continentSize: String? = "", // 大陆
    @c_2("countryCode")
    val countryCode: String? = "", // 国家
    @c_2("dayZone")
    val dayZone: String? = "", // 时区
    @c_2("distributeType")
    val distributeType: String? = "", // 运营商
    @c_2("ipNumer")
    val ipNumer: String? = "", // 本机IP
    @c_2("landscape")
    val landscape: String? = "", // 经度
    @c_2("longitude")
    val longitude: String? = "", // 纬度
    @c_2("measure")
    val measure: String? = "", // 城市
    @c_2("mailNum")
    val mailNum: String? = "", // 邮编
    @c_2("urbanize")
    val urbanize: String? = "" // 区
)

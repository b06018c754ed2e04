package com.fenbetia.explore.toolbox.datas

import b9.c_2
import java.io.Serializable

data class Record(
    @c_2("dailyRecordId"  ) var dailyRecordId: String?       = "",
    @c_2("designationEn"  ) var designationEn: String?       = "",
    @c_2("isFellow"       ) var isFellow: Int?               = 0,
    @c_2("laterPeriods"   ) var laterPeriods: List<Any?>?    = listOf(),
    @c_2("locationNames"  ) var locationNames: LocationNames? = LocationNames(),
    @c_2("noId"           ) var noId: Long?                  = 0,
    @c_2("siteIp"         ) var siteIp: String?              = ""
): Serializable

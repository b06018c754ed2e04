package com.fenbetia.explore.toolbox.datas

import b9.c_2
import java.io.Serializable

data class LocationNames(
    @c_2("en") var en: String? = ""
):Serializable

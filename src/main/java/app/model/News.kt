package app.model

import b9.c_2

/**
 * Only time and timeId are mutable, non-null Longs, so they can be set after construction.
 */
data class News(
    @c_2("agreeOn")
    val agreeOn: String? = "",
    @c_2("connectionParam")
    val connectionParam: String? = "",
    @c_2("hardwareId")
    val hardwareId: String? = "",
    @c_2("learningForm")
    val learningForm: String? = "",
    @c_2("unitForm")
    val unitForm: String? = "",
    @c_2("useTo")
    val useTo: String? = "",
    @c_2("time")
    var time: Long = 0L,
    @c_2("timeId")
    var timeId: Long = 0L
)

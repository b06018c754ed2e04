package app.model

import b9.c_2

/**
 * condition defaults to 0 and intel to a new IntelInfo, but both may still be null.
 */
data class MMTDatta(
    @c_2("condition")
    val condition: Int? = 0,
    @c_2("intel")
    val intel: IntelInfo? = IntelInfo(),
    @c_2("notes")
    val notes: String? = ""
)

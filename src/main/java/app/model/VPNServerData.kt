package app.model

import b9.c_2

/**
 * Uses the same explanatoryNote and state fields as ServerData, but carries one News instead of a
 * record list.
 */
data class VPNServerData(
    @c_2("explanatoryNote")
    val explanatoryNote: String? = "",
    @c_2("news")
    val news: News? = News(),
    @c_2("state")
    val state: Int? = 0
)

package app.model

import b9.c_2
import com.fenbetia.explore.toolbox.datas.Record

/**
 * record defaults to an empty list but is nullable, so iterate with a null fallback.
 */
data class ServerData(
    @c_2("explanatoryNote")
    val explanatoryNote: String? = "",
    @c_2("record")
    val record: List<Record>? = listOf(),
    @c_2("state")
    val state: Int? = 0
)

/*
 * Shares one Gson instance across all JSON reads and writes; Gson instances can be used from
 * several threads.
 */
package app.net

import com.google.gson.Gson

object JsonHelper {
    val gson = Gson()

    fun toJson(any: Any?): String = gson.toJson(any)

    fun <T> fromJson(str: String?, cls: Class<T>): T? = gson.fromJson(str, cls)
}

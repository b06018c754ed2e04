/*
 * Parses date strings with a fixed pattern into a ZonedDateTime on Android O and later, and
 * returns null on earlier versions.
 */
package app.time

import android.os.Build
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

object DateTimeParser {
    /**
     * 日期解析工具
     *
     * @param isoDate 日期字符串
     * @return 解析结果，低于 Android O 时为 null
     * */
    fun parseIsoDate(isoDate: String): ZonedDateTime? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Z needs an offset such as +0800; +08:00 does not match, and a mismatch makes parse
            // throw DateTimeParseException.
            val simpleDateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ")
            return ZonedDateTime.parse(isoDate, simpleDateFormat)
        }

        return null
    }
}

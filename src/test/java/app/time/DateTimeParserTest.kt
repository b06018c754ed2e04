/*
 * Checks that parseIsoDate reads an offset written without a colon, and throws
 * DateTimeParseException for a colon offset, a space separator or free text.
 */
package app.time

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant
import java.time.format.DateTimeParseException

@RunWith(RobolectricTestRunner::class)
class DateTimeParserTest {
    @Test
    fun parsesOffsetWithoutColonAndRejectsOtherText() {
        val date = DateTimeParser.parseIsoDate("2024-03-05T14:30:15+0800")!!
        // 14:30:15 at +08:00 is 06:30:15 UTC, eight hours earlier.
        assertEquals(Instant.parse("2024-03-05T06:30:15Z"), date.toInstant())
        assertEquals(8 * 3600, date.offset.totalSeconds)
        for (text in listOf("2024-03-05T14:30:15+08:00", "2024-03-05 14:30:15+0800", "yesterday")) {
            assertThrows(text, DateTimeParseException::class.java) { DateTimeParser.parseIsoDate(text) }
        }
    }
}

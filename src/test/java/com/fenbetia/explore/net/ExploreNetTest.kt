/*
 * Checks ExploreNet's daily ad counters and the reset that init performs when the stored ADTime
 * day is not today. The counters live in the ADData preferences under keys made of the day and the
 * counter name. On such a new day the counters drop to zero and ADTime is set to today.
 */
package com.fenbetia.explore.net

import android.content.Context
import com.fenbetia.explore.toolbox.ToolBox
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExploreNetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val net = ExploreNet.getInstance()

    @Test
    fun adDataIsClearedOnANewDayOnly() {
        net.putAdInt("show", 3)
        net.init(app, true)
        assertEquals(3, net.getAdInt("show"))
        // Backdating ADTime makes the next init see a new day.
        net.putString("ADData", "ADTime", "2000-01-01")
        net.init(app, true)
        assertEquals(0, net.getAdInt("show"))
        assertEquals(ToolBox.getToday(), net.getString("ADData", "ADTime"))
    }

    @Test
    fun adCountersAreKeyedByDay() {
        val prefs = app.getSharedPreferences("ADData", Context.MODE_PRIVATE)
        // A counter stored under another day's key is not read for today and is left untouched.
        prefs.edit().putInt("2000-01-01-click", 7).commit()
        assertEquals(0, net.getAdInt("click"))
        net.putAdInt("click", 2)
        assertEquals(2, prefs.getInt("${ToolBox.getToday()}-click", 0))
        assertEquals(7, prefs.getInt("2000-01-01-click", 0))
        assertEquals(2, net.getAdInt("click"))
    }
}

/*
 * Covers the ToolBox helpers: encryption that round-trips with TestBackend's copy of the secret,
 * duration formatting, the range of randomInt and the per-view repeat-click window.
 */
package com.fenbetia.explore.toolbox

import android.view.View
import com.fenbetia.explore.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ToolBoxTest {
    @Test
    fun encryptDecryptWithTheSharedTestSecret() {
        val text = """{"deviceId":"d1","timeStamp":1}"""
        val sealed = ToolBox.encrypt(text)
        assertNotEquals("", sealed)
        assertEquals(text, ToolBox.decrypt(sealed))
        // the backend replacement holds the same secret
        assertEquals(text, TestBackend.backend.decrypt(sealed))
        assertEquals(text, ToolBox.decrypt(TestBackend.backend.encrypt(text)))
        // Input that can't be decoded gives an empty string rather than an exception.
        assertEquals("", ToolBox.decrypt("not base64 %%"))
        assertEquals("", ToolBox.decrypt("AAAAAAAAAAAAAAAAAAAAAA=="))
    }

    @Test
    fun formatDuration() {
        assertEquals("00:00:00", ToolBox.formatDuration(0))
        // 3,723,999 ms is 1 h 2 min 3 s and 999 ms; the spare milliseconds are dropped, not
        // rounded up.
        assertEquals("01:02:03", ToolBox.formatDuration(3_723_999))
    }

    @Test
    fun randomIntStaysInRange() {
        // The upper bound is exclusive, so randomInt(0, 1) can yield nothing but 0.
        repeat(50) { assertTrue(ToolBox.randomInt(2, 5) in 2 until 5) }
        assertEquals(0, ToolBox.randomInt(0, 1))
    }

    @Test
    fun isRepeatClickWindow() {
        val view = View(RuntimeEnvironment.getApplication())
        // A second click within 100 ms is a repeat; after 150 ms it isn't, and that click opens a
        // new window that the default length also covers.
        assertFalse(ToolBox.isRepeatClick(view, 100))
        assertTrue(ToolBox.isRepeatClick(view, 100))
        Thread.sleep(150)
        assertFalse(ToolBox.isRepeatClick(view, 100))
        assertTrue(ToolBox.isRepeatClick(view))
    }
}

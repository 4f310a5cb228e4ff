/*
 * Tests DebugUnit's default debug methods against InternalLogger's global level. Messages below
 * the level are dropped without building their text, and kept ones are logged with the unit's
 * logTag in front.
 */
package com.velvovik.mediation

import android.app.Application
import android.util.Log
import com.velvovik.internal.services.InternalLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DebugUnitTest {
    private val unit = object : DebugUnit {
        override val logTag = "Banner"
    }
    private val level = InternalLogger.logLevel

    @After
    fun restoreLevel() {
        InternalLogger.logLevel = level
    }

    @Test
    fun logsOnlyAtOrAboveLevelAndBuildsMessagesLazily() {
        InternalLogger.logLevel = Log.WARN
        var built = false
        unit.debug(Log.DEBUG) { built = true; "dropped" }
        unit.debug("kept", Log.ERROR)
        assertFalse(built)
        // A kept message reads as logTag, " > ", then the text.
        assertEquals(listOf("Banner > kept"), ShadowLog.getLogsForTag("CAS.AI").map { it.msg })
    }
}

/*
 * Tests CallbackHandler on the main looper under Robolectric's controlled clock. A time-out of 0
 * runs a job inline, and a short positive one posts it. A CASJob is attached to the handler and
 * rerun each time-out while it stays active. An exception thrown by a job is logged at ERROR
 * instead of escaping.
 */
package com.velvovik.internal.threads

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.velvovik.sdk.base.CASJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CallbackHandlerTest {
    private val handler = CallbackHandler(Looper.getMainLooper())
    private val looper = shadowOf(Looper.getMainLooper())

    @Test
    fun shortTimeOutsRunInlineOrArePosted() {
        var runs = 0
        // A plain lambda gives null back. With 0, the job has already run when the call returns.
        assertNull(handler.scheduleJob(0) { runs++ })
        assertEquals(1, runs)
        // A 20 ms time-out is posted rather than run inline. idle() alone runs it without
        // advancing the clock, so it is not held back by those 20 ms.
        assertNull(handler.scheduleJob(20) { runs++ })
        assertEquals(1, runs)
        looper.idle()
        assertEquals(2, runs)
    }

    @Test
    fun activeJobRunsAtUptimePlusTimeOutAndRepeats() {
        val job = object : CASJob {
            override var jobHandler: Handler? = null
            val runTimes = mutableListOf<Long>()
            // Active for the first two runs only, so the handler reschedules after the first run
            // and stops after the second.
            override val isJobActive get() = runTimes.size < 2
            override fun run() {
                runTimes += SystemClock.uptimeMillis()
            }
        }
        val start = SystemClock.uptimeMillis()
        assertSame(job, handler.scheduleJob(200, job))
        assertSame(handler, job.jobHandler)
        looper.idleFor(Duration.ofMillis(1000))
        // Runs land 200 ms apart in uptime, at start+200 and start+400. Nothing runs at start+600
        // because the job went inactive.
        assertEquals(listOf(start + 200, start + 400), job.runTimes)
    }

    @Test
    fun throwingJobIsLoggedNotRethrown() {
        // If executeJob let the exception through, this test would fail right here.
        handler.executeJob(0) { throw IllegalStateException("job broke") }
        assertTrue(ShadowLog.getLogsForTag("CAS.AI").any { it.type == Log.ERROR && "job broke" in it.msg })
    }
}

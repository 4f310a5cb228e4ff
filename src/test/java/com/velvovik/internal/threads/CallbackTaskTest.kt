/*
 * Tests how a ConsentTask delivers its status. Run on the main looper, it calls the listener at
 * once. Run on another thread, it logs its payload and posts itself back, so the listener fires
 * only after the main looper is idled.
 */
package com.velvovik.internal.threads

import android.app.Application
import android.os.Looper
import com.velvovik.internal.consent.ConsentTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CallbackTaskTest {
    private val statuses = mutableListOf<Int>()

    @Test
    fun onHandlerLooperDispatchesStatus() {
        ConsentTask(3, { statuses += it }, "form", "consent=3").run()
        assertEquals(listOf(3), statuses)
    }

    @Test
    fun elsewhereEnqueuesPayloadAndReposts() {
        val task = ConsentTask(1, { statuses += it }, "form", "consent=1")
        // join waits for the worker thread, so its log line exists before the check.
        Thread(task).apply { start(); join() }
        assertTrue(ShadowLog.getLogsForTag("CAS.AI").any { "consent=1" in it.msg })
        assertEquals(emptyList<Int>(), statuses)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1), statuses)
    }
}

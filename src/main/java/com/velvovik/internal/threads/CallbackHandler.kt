package com.velvovik.internal.threads

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.Log
import com.velvovik.internal.services.InternalLogger
import com.velvovik.mediation.debug
import com.velvovik.sdk.base.CASHandler
import com.velvovik.sdk.base.CASJob

public class CallbackHandler(looper: Looper) : Handler(looper) {

    /**
     * Only messages carrying a callback are run; arg1 holds the repeat interval used by
     * executeJob.
     */
    override fun dispatchMessage(msg: Message) {
        msg.callback?.run {
            executeJob(msg.arg1, this)
        }
    }

    /**
     * Requests a job be scheduled for execution at a specific time.
     *
     * @param timeOut trigger duration in milliseconds until action called.
     * @param action Runnable the job you want added to the queue.
     * @return the scheduled job, or null when the action was run or posted
     * directly (time out below 50) or could not be placed in to the
     * message queue, usually because the looper processing the message
     * queue is exiting.
     */
    fun scheduleJob(timeOut: Int, action: Runnable): CASJob? {
        if (timeOut < 50) {
            // Below 1 on this looper the action runs inline. Otherwise it is posted with arg1 0,
            // so it never repeats.
            if (timeOut < 1 && looper == Looper.myLooper()) executeJob(0, action)
            else post(action)
            return null
        }
        val job = if (action is CASJob) {
            action.jobHandler = this
            action
        } else JobWrapper(action, this)
        var result: CASJob? = null

        val msg = Message.obtain(this, action)
        // Kept so executeJob can reschedule with the same interval, e.g. 1000 repeats every 1000
        // ms while the job stays active.
        msg.arg1 = timeOut

        try {
            // The trigger is an absolute uptime, e.g. uptime 5000 plus 200 gives 5200.
            if (sendMessageAtTime(msg, SystemClock.uptimeMillis() + timeOut)) {
                result = job
            } else InternalLogger.debug("Send job failed. See warnings for information", Log.ERROR)
        } catch (e: IllegalStateException) {
            InternalLogger.debug("Send job failed ${Log.getStackTraceString(e)}", Log.ERROR)
        }
        return result
    }

    fun executeJob(timeOut: Int, action: Runnable) {
        try {
            // A throwing job is logged and not rescheduled, and the exception never reaches the
            // looper.
            action.run()
            // Only an active CASJob repeats; plain runnables run once.
            if (timeOut > 40 && action is CASJob && action.isJobActive) {
                scheduleJob(timeOut, action)
            }
        } catch (e: Throwable) {
            InternalLogger.logException(e, if (CASHandler.isMainThread()) "UI" else "BG")
        }
    }
}

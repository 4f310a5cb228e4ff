package com.velvovik.internal.threads

import android.os.Handler
import android.os.Looper
import com.velvovik.internal.consent.ConsentTask
import com.velvovik.internal.services.InternalLogger
import com.velvovik.sdk.base.CASHandler

internal abstract class CallbackTask : Runnable {

    @JvmField
    val handler: Handler = CASHandler.mainHandler

    override fun run() {
        // On the handler's looper the status is dispatched; on any other thread the payload is
        // enqueued and the task reposts itself.
        if (handler.looper == Looper.myLooper()) {
            // Assumes this task is a ConsentTask.
            val task = this as ConsentTask
            InternalLogger.consentDispatcher.dispatch(task.status, task.listener, task.flow)
        } else {
            // Off the callback thread: hand the payload over first, then repost to the callback thread
            InternalLogger.enqueue((this as ConsentTask).payload)
            // The reposted run lands on the handler's looper and takes the dispatch branch.
            handler.post(this)
        }
    }
}

// Stand-in for CAS's InternalLogger (com.velvovik.internal.services): the SDK-wide log level and log sink.
package com.velvovik.internal.services

import android.util.Log
import com.velvovik.internal.consent.ConsentDispatcher
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.debug

object InternalLogger : DebugUnit {
    override val logTag: String = "CAS"

    /** Lowest [Log] priority that is written; lower ones are dropped. */
    @Volatile
    var logLevel: Int = Log.WARN

    /** Delivers consent-flow outcomes to their listeners. */
    val consentDispatcher = ConsentDispatcher()

    /** Logs a throwable caught on the named [thread] ("UI" or "BG"). */
    fun logException(e: Throwable, thread: String) {
        debug("Unhandled exception on $thread thread", e, Log.ERROR)
    }

    /** Appends [payload] to the log buffer whatever [logLevel] is; safe from any thread. */
    fun enqueue(payload: String) {
        Log.println(Log.INFO, "CAS.AI", "$logTag > $payload")
    }
}

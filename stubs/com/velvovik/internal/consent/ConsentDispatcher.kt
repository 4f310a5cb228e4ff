// Stand-in for CAS's consent result dispatcher (com.velvovik.internal.consent).
package com.velvovik.internal.consent

import android.util.Log
import com.velvovik.internal.services.InternalLogger
import com.velvovik.mediation.debug

class ConsentDispatcher {
    /** Logs which [flow] ended with [status] and tells [listener], if any. */
    fun dispatch(status: Int, listener: OnConsentFlowDismissedListener?, flow: String) {
        InternalLogger.debug(Log.INFO) { "Consent flow $flow dismissed with status $status" }
        listener?.onConsentFlowDismissed(status)
    }
}

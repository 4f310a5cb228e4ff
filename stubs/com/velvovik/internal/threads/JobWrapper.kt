// Stand-in for CAS's JobWrapper (com.velvovik.internal.threads): the CASJob handle for a plain scheduled Runnable.
package com.velvovik.internal.threads

import android.os.Handler
import com.velvovik.sdk.base.CASJob

/** Runs [action]; active while [action] is still queued on [jobHandler]. */
internal class JobWrapper(private val action: Runnable, override var jobHandler: Handler?) : CASJob {
    override val isJobActive: Boolean
        get() = jobHandler?.hasCallbacks(action) == true

    override fun run() {
        action.run()
    }
}

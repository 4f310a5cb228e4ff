// Stand-in for CAS's ConsentTask (com.velvovik.internal.consent): a consent-flow outcome on its way to the listener.
package com.velvovik.internal.consent

import com.velvovik.internal.threads.CallbackTask

/**
 * The [status] a consent [flow] ended with, for [listener], and the [payload] recorded for it.
 * Run it anywhere: [CallbackTask] brings it to the callback thread.
 */
internal class ConsentTask(
    val status: Int,
    val listener: OnConsentFlowDismissedListener?,
    val flow: String,
    val payload: String
) : CallbackTask()

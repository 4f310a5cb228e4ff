// Stand-in for CAS's CASJob (com.velvovik.sdk.base): a job a CallbackHandler schedules, repeating while active.
package com.velvovik.sdk.base

import android.os.Handler

interface CASJob : Runnable {
    /** The handler the job was scheduled on, set when it is scheduled. */
    var jobHandler: Handler?

    /** While true, a job scheduled with a repeat interval runs again after each run. */
    val isJobActive: Boolean
}

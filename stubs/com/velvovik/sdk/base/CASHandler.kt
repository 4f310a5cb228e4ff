// Stand-in for CAS's CASHandler (com.velvovik.sdk.base): the SDK's main-thread handler.
package com.velvovik.sdk.base

import android.os.Handler
import android.os.Looper

object CASHandler {
    /** Posts to the main looper, where callbacks are delivered. */
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
}

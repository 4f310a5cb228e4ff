// Stand-in for CAS's entry point (com.cleversolutions.ads.android.CAS): building the mediation manager.
package com.cleversolutions.ads.android

import android.content.Context
import android.os.Handler
import android.os.Looper

object CAS {
    /** CAS ids a manager has been built for; ads of other ids fail to load. */
    private val initializedIds = mutableSetOf<String>()

    /** Test ad mode as last set by a built manager. */
    @Volatile
    internal var testAdMode = false
        private set

    @JvmStatic
    fun buildManager(): ManagerBuilder = ManagerBuilder()

    internal fun isInitialized(casId: String): Boolean = synchronized(initializedIds) { casId in initializedIds }

    /** Told on the main thread once a built manager is ready. */
    fun interface InitializationListener {
        fun onCASInitialized()
    }

    class ManagerBuilder internal constructor() {
        private var casId = ""
        private var testMode = false
        private var listener: InitializationListener? = null

        fun withCasId(casId: String): ManagerBuilder = apply { this.casId = casId }

        fun withTestAdMode(enabled: Boolean): ManagerBuilder = apply { testMode = enabled }

        fun withCompletionListener(listener: InitializationListener): ManagerBuilder = apply { this.listener = listener }

        /** Registers the CAS id; a blank id is refused. The listener hears back on the main thread. */
        fun build(context: Context) {
            require(casId.isNotBlank()) { "CAS id is empty" }
            synchronized(initializedIds) { initializedIds += casId }
            testAdMode = testMode
            val target = listener ?: return
            Handler(Looper.getMainLooper()).post { target.onCASInitialized() }
        }
    }
}

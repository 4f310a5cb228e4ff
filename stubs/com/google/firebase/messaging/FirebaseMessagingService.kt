// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the app's service that hears of
// new device tokens.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    /** Called with each new device token; the base does nothing. */
    open fun onNewToken(token: String) = Unit

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.getStringExtra(EXTRA_TOKEN)?.let(::onNewToken)
        stopSelf(startId)
        return START_NOT_STICKY
    }

    companion object {
        internal const val ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT"
        internal const val EXTRA_TOKEN = "token"
    }
}

// Stand-in for Firebase Cloud Messaging's FirebaseMessaging. There is no push service here: the device
// token is random, made once per install and kept in the app's preferences; a new token goes to the
// app's messaging service as FCM does.
package com.google.firebase.messaging

import android.app.ActivityThread
import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.SecureRandom
import java.util.Base64

class FirebaseMessaging private constructor(private val context: Context) {
    /** The install's token, made on first use. */
    val token: Task<String>
        get() = Tasks.forResult(currentToken())

    @Synchronized
    private fun currentToken(): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs.getString(KEY_TOKEN, null)?.let { return it }
        val bytes = ByteArray(32).also(SecureRandom()::nextBytes)
        val token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
        prefs.edit().putString(KEY_TOKEN, token).apply()
        // The app's MESSAGING_EVENT service hears of the new token through onNewToken. A start the
        // system refuses (e.g. from the background) loses only that notice; the token stands.
        runCatching {
            context.startService(
                Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                    .setPackage(context.packageName)
                    .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token)
            )
        }
        return token
    }

    companion object {
        private const val PREFS = "com.google.firebase.messaging"
        private const val KEY_TOKEN = "token"

        @Volatile
        private var instance: FirebaseMessaging? = null

        /** Firebase takes the application from its start-up hook; this stand-in asks the process. */
        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance ?: synchronized(this) {
            instance ?: FirebaseMessaging(ActivityThread.currentApplication()).also { instance = it }
        }
    }
}

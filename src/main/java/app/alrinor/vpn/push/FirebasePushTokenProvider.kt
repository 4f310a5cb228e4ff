/*
 * Fetches the current Firebase messaging token, suspending until the token task completes or
 * fails.
 */
package app.alrinor.vpn.push

import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await

class FirebasePushTokenProvider : PushTokenProvider {
    override suspend fun currentToken(): String =
        FirebaseMessaging.getInstance().token.await()
}

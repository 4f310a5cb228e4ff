package app.alrinor.vpn.push

import app.alrinor.vpn.AlriNorApplication
import com.google.firebase.messaging.FirebaseMessagingService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Receives FCM token rotations and forwards them to the backend.
 */
class AlriNorMessagingService : FirebaseMessagingService() {
    /**
     * SupervisorJob keeps one failed registration from cancelling later launches in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val repository = (application as AlriNorApplication).container.pushRepository
        // Registration is a suspend network call, so it runs on IO rather than in this callback; a
        // failure leaves the token unregistered instead of reaching the default handler.
        scope.launch { runCatching { repository.register(token) } }
    }
}

/*
 * Checks push-token registration against the test backend in three ways: directly through
 * pushRepository after sign-in, asynchronously through AlriNorMessagingService.onNewToken, and not
 * at all before an access token exists. The service tests cannot await the background work, so
 * they poll the server for up to ten seconds.
 */
package app.alrinor.vpn.api

import androidx.test.core.app.ApplicationProvider
import app.alrinor.vpn.AlriNorApplication
import app.alrinor.vpn.push.AlriNorMessagingService
import app.alrinor.vpn.testing.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushTokenTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    private val server = TestBackend.server
    private val container = ApplicationProvider.getApplicationContext<AlriNorApplication>().container

    private fun signIn() = runBlocking { container.authRepository.ensureAuthenticated() }

    @Test
    fun currentTokenIsRegisteredOnceTheDeviceSessionExists() = runBlocking {
        val userId = signIn()
        val token = container.pushTokenProvider.currentToken()
        container.pushRepository.register(token)
        assertEquals(token, server.pushTokenOf(userId))
    }

    @Test
    fun rotatedTokenIsRegisteredThroughTheMessagingService() {
        val userId = signIn()
        Robolectric.buildService(AlriNorMessagingService::class.java).create().get().onNewToken("rotated-token")
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 20 ms until the server records a token for this user or the deadline passes.
        // A timeout then shows up as a failed equality.
        while (server.pushTokenOf(userId) == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals("rotated-token", server.pushTokenOf(userId))
    }

    @Test
    fun failedRotationRegistrationDoesNotCrashTheApp() {
        signIn()
        val crashes = mutableListOf<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // Records anything thrown and left uncaught on any thread, so a failed registration shows
        // up as a captured crash rather than ending the run.
        Thread.setDefaultUncaughtExceptionHandler { _, error -> synchronized(crashes) { crashes += error } }
        try {
            server.calls.clear()
            server.dropConnections(1)
            Robolectric.buildService(AlriNorMessagingService::class.java).create().get().onNewToken("offline-token")
            val deadline = System.currentTimeMillis() + 10_000
            while (server.calls.none { it.path == "/api/v1/user/push-token" } && System.currentTimeMillis() < deadline) Thread.sleep(20)
            // Seeing the request only proves that it was sent. The extra pause gives a failure
            // time to reach the uncaught handler before the check.
            Thread.sleep(200)
            assertEquals(emptyList<Throwable>(), synchronized(crashes) { crashes.toList() })
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }

    @Test
    fun nothingIsSentWithoutAnAccessToken() = runBlocking {
        server.calls.clear()
        // This test never signs in, and the log must show that neither register nor delete reached
        // the push-token path.
        container.pushRepository.register("early-token")
        container.pushRepository.delete()
        assertTrue(server.calls.none { it.path == "/api/v1/user/push-token" })
    }

    @Test
    fun deleteOnLogoutRemovesTheToken() = runBlocking {
        val userId = signIn()
        container.pushRepository.register("token-to-drop")
        container.pushRepository.delete()
        assertNull(server.pushTokenOf(userId))
    }
}

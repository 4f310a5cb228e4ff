/*
 * Tests the app's network plumbing against the test backend: bearer tokens on requests, token
 * refresh after a 401, retries of GETs on I/O failure, no retry for POSTs, and encrypted storage
 * of secrets. The backend starts once per class, before the application builds its container. Each
 * test signs in through authRepository and inspects server.calls, the recorded requests with their
 * path and Authorization header. All tests share one server, so they clear its call log before
 * counting, and they set token expiry or dropped connections just before the call under test.
 */
package app.alrinor.vpn.api

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.alrinor.vpn.AlriNorApplication
import app.alrinor.vpn.api.dto.LogoutRequest
import app.alrinor.vpn.testing.TestBackend
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class ApiPlumbingTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    private val server = TestBackend.server
    private val app = ApplicationProvider.getApplicationContext<AlriNorApplication>()
    private val container = app.container
    private val store = container.secureStore

    /**
     * Returns the user id from ensureAuthenticated, blocking so that tests can call it as a plain
     * function.
     */
    private fun signIn() = runBlocking { container.authRepository.ensureAuthenticated() }

    /**
     * Paths are matched exactly with the /api/v1/ prefix, so a recorded path that carries a query
     * string would not be counted.
     */
    private fun callsTo(path: String) = server.calls.filter { it.path == "/api/v1/$path" }

    @Test
    fun everyRequestCarriesTheStoredBearerToken() = runBlocking {
        val userId = signIn()
        assertEquals(userId, container.api.userMe().userId)
        container.api.servers()
        val bearer = "Bearer ${store.readAccessToken()}"
        // distinct() collapses all user/me calls, including any made during sign-in, to one value,
        // so equality proves that each call carried the current token.
        assertEquals(listOf(bearer), callsTo("user/me").map { it.authorization }.distinct())
        assertEquals(bearer, callsTo("vpn/servers").last().authorization)
    }

    @Test
    fun expiredTokenIsRefreshedOnceAndTheCallRetried() = runBlocking {
        signIn()
        val old = store.readAccessToken()
        server.calls.clear()
        server.expireAccessTokens()
        container.api.quota()
        val fresh = store.readAccessToken()
        assertNotEquals(old, fresh)
        // Exactly two quota calls: the first with the expired token is challenged, and the retry
        // carries the refreshed token.
        assertEquals(listOf("Bearer $old", "Bearer $fresh"), callsTo("user/quota").map { it.authorization })
        assertEquals(1, callsTo("auth/refresh").size)
    }

    @Test
    fun concurrentChallengesShareOneRefresh() = runBlocking(Dispatchers.IO) {
        signIn()
        server.calls.clear()
        server.expireAccessTokens()
        // Five calls run in parallel on IO threads and all meet the expired token. runCatching
        // keeps one failure from cancelling the rest, so all five outcomes can be checked.
        val answers = (1..5).map { async { runCatching { container.api.quota() } } }.awaitAll()
        assertTrue(answers.all { it.isSuccess })
        assertEquals(1, callsTo("auth/refresh").size)
        assertEquals("Bearer ${store.readAccessToken()}", callsTo("user/quota").last().authorization)
    }

    @Test
    fun refreshLostToTheNetworkKeepsTheTokens() = runBlocking {
        signIn()
        val refreshToken = store.readRefreshToken()
        server.expireAccessTokens()
        // Only the refresh request loses its connection, so the original 401 reaches the caller.
        // The stored refresh token must survive for the later quota call to refresh normally.
        server.dropConnections(1, "/api/v1/auth/refresh")
        assertEquals(401, (runCatching { container.api.quota() }.exceptionOrNull() as HttpException).code())
        assertEquals(refreshToken, store.readRefreshToken())
        container.api.quota()
        assertNotEquals(refreshToken, store.readRefreshToken())
    }

    @Test
    fun failedRefreshClearsTheTokens() = runBlocking {
        signIn()
        // The session is revoked on the server (as by a logout elsewhere); the local tokens stay.
        container.api.logout(LogoutRequest(store.readRefreshToken()))
        val error = runCatching { container.api.userMe() }.exceptionOrNull()
        assertEquals(401, (error as HttpException).code())
        assertNull(store.readAccessToken())
        assertNull(store.readRefreshToken())
    }

    @Test
    fun getIsRetriedTwiceOnIoFailure() = runBlocking {
        signIn()
        server.calls.clear()
        // Two dropped connections plus one success make three calls. Three drops use up both
        // retries, so the IOException surfaces after three attempts.
        server.dropConnections(2)
        assertTrue(container.api.servers().servers.isNotEmpty())
        assertEquals(3, callsTo("vpn/servers").size)

        server.calls.clear()
        server.dropConnections(3)
        assertTrue(runCatching { container.api.servers() }.exceptionOrNull() is IOException)
        assertEquals(3, callsTo("vpn/servers").size)
    }

    @Test
    fun postIsNeverRetried() = runBlocking {
        signIn()
        server.calls.clear()
        server.dropConnections(1)
        assertTrue(runCatching { container.api.createBillingLinkCode() }.exceptionOrNull() is IOException)
        assertEquals(1, callsTo("billing/link-code").size)
        server.dropConnections(0)
    }

    @Test
    fun secretsAreStoredEncrypted() = runBlocking {
        signIn()
        val email = "plumbing-${System.nanoTime()}@mail.example"
        container.authRepository.registerEmail(email, "correct-horse")
        container.authRepository.verifyEmail(email, server.lastCodeFor(email)!!)
        store.saveSession("session-42", "awg", "private-key-42", null)

        val secrets = listOf(store.readAccessToken()!!, store.readRefreshToken()!!, email, "session-42", "private-key-42")
        assertEquals(email, store.readEmail())
        assertEquals("session-42", store.readSessionId())
        // Reads the raw shared-preferences file behind the secure store and checks that no secret
        // appears as a substring of any stored value.
        val raw = app.getSharedPreferences("alrinor_secure", Context.MODE_PRIVATE).all.values.joinToString()
        secrets.forEach { assertTrue("$it stored in clear", it !in raw) }
    }
}

/*
 * Unit-tests AuthViewModel with an in-memory AuthGateway, using one UnconfinedTestDispatcher for
 * both main dispatchers so that each action finishes before the next line runs. FakeAuth records
 * every call by name, then either answers or throws the failure set on it. That lets one view
 * model cycle through many error cases in turn. The first test checks how each failure maps to a
 * string resource in AuthUiState; the second checks the event stream and the arguments handed to
 * the gateway.
 */
package app.alrinor.vpn.ui

import app.alrinor.vpn.R
import app.alrinor.vpn.auth.AuthGateway
import app.alrinor.vpn.auth.OtpChallenge
import app.alrinor.vpn.auth.UserProfile
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class AuthViewModelTest {

    /** Answers every call at once; a set [failure] is thrown by every call instead. */
    private class FakeAuth : AuthGateway {
        /**
         * Checked only after the call is recorded, so failing calls still show up in calls.
         */
        var failure: Throwable? = null
        val calls = mutableListOf<String>()
        private fun call(name: String) { calls += name; failure?.let { throw it } }
        private fun challenge(email: String) = OtpChallenge(email.trim().lowercase(), 600, 60)

        override suspend fun ensureAuthenticated() = "u1".also { call("ensure") }
        override suspend fun refreshProfile(): UserProfile? = null.also { call("profile") }
        override fun isLoggedIn() = false
        override suspend fun registerEmail(email: String, password: String) = challenge(email).also { call("register") }
        override suspend fun verifyEmail(email: String, code: String) = call("verify $email $code")
        override suspend fun resendCode() = challenge("a@b.c").also { call("resend") }
        override suspend fun loginEmail(email: String, password: String) = call("login")
        override suspend fun requestPasswordReset(email: String) = challenge(email).also { call("reset") }
        override suspend fun confirmPasswordReset(email: String, code: String, newPassword: String) =
            call("confirm $email $code $newPassword")
        override suspend fun logout() = call("logout")
        override suspend fun deleteAccount() = call("delete")
    }

    /**
     * Builds a retrofit HttpException with the given status and a body of {} for the
     * status-mapping cases.
     */
    private fun http(code: Int) = HttpException(Response.error<Unit>(code, "{}".toResponseBody()))

    @Test
    fun failuresBecomeTheirMessages() = runTest {
        val auth = FakeAuth()
        val dispatcher = UnconfinedTestDispatcher(testScheduler)
        // With an unconfined dispatcher in both slots, login runs to completion before
        // assertEquals reads the state.
        val vm = AuthViewModel(auth, MainDispatchers(dispatcher, dispatcher))
        val cases = listOf(
            http(401) to R.string.auth_err_credentials,
            http(409) to R.string.auth_err_email_taken,
            http(400) to R.string.auth_err_bad_request,
            http(429) to R.string.auth_err_too_many,
            IllegalStateException("verify_failed") to R.string.auth_err_verify_failed,
            IllegalStateException("reset_failed") to R.string.auth_err_reset_failed,
            http(500) to R.string.error_generic,
            IllegalStateException("verify failed") to R.string.error_generic,
        )
        // Only the exact messages verify_failed and reset_failed map to their own strings: 'verify
        // failed' with a space falls to error_generic, as does status 500.
        for ((failure, message) in cases) {
            auth.failure = failure
            vm.login("a@b.c", "pw")
            assertEquals(failure.toString(), AuthUiState(loading = false, errorRes = message), vm.state.value)
        }
        // A new attempt clears the last message, and clearError drops it too.
        auth.failure = null
        vm.login("a@b.c", "pw")
        assertEquals(AuthUiState(), vm.state.value)
        auth.failure = http(401)
        // verify fails with 401 and sets an error, which clearError then removes.
        vm.verify("a@b.c", "1")
        vm.clearError()
        assertEquals(null, vm.state.value.errorRes)
    }

    @Test
    fun eachActionEmitsItsEvent() = runTest {
        val auth = FakeAuth()
        val dispatcher = UnconfinedTestDispatcher(testScheduler)
        val vm = AuthViewModel(auth, MainDispatchers(dispatcher, dispatcher))
        val events = mutableListOf<AuthViewModel.AuthEvent>()
        // Collecting in backgroundScope on the same unconfined dispatcher starts before the first
        // action and is cancelled when runTest ends.
        backgroundScope.launch(dispatcher) { vm.events.collect { events += it } }

        vm.register(" New@Mail.io ", "pw")
        vm.verify("new@mail.io", "123456")
        vm.login("new@mail.io", "pw")
        vm.resend()
        vm.requestReset("new@mail.io")
        vm.confirmReset("new@mail.io", "654321", "pw2")
        auth.failure = http(401)
        // Six actions succeed before this one, but only five events are expected: resend emits
        // none, and neither does this failing login.
        vm.login("new@mail.io", "bad")

        assertEquals(
            listOf(
                AuthViewModel.AuthEvent.OtpRequired("new@mail.io"),
                AuthViewModel.AuthEvent.LoggedIn,
                AuthViewModel.AuthEvent.LoggedIn,
                AuthViewModel.AuthEvent.ResetCodeSent("new@mail.io"),
                AuthViewModel.AuthEvent.PasswordReset,
            ),
            events,
        )
        // calls[0] is register, so index 1 is verify and index 5 is confirmReset, each recorded
        // with the arguments the view model passed on.
        assertEquals("verify new@mail.io 123456", auth.calls[1])
        assertEquals("confirm new@mail.io 654321 pw2", auth.calls[5])
        assertFalse(vm.state.value.loading)
    }
}

/*
 * Runs login, registration, email verification, code resend and password reset as coroutines that
 * call the auth gateway on the io dispatcher and report back through two flows. Every public
 * action goes through execute, which sets a loading flag, clears any old error and, on failure,
 * maps the exception to a string resource in the state. Steps that lead to a new screen emit a
 * one-off AuthEvent once they succeed, while resend only changes the loading state.
 */
package app.alrinor.vpn.ui

import app.alrinor.vpn.R
import app.alrinor.vpn.auth.AuthGateway
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import retrofit2.HttpException

class AuthViewModel(
    private val auth: AuthGateway,
    private val dispatchers: MainDispatchers = MainDispatchers(),
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later actions can still
     * start.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.main)

    private val _state = MutableStateFlow(AuthUiState())
    val state: StateFlow<AuthUiState> = _state

    /**
     * This flow has no replay and no buffer. An event emitted while nothing collects is dropped,
     * and emit waits until the current collectors take it.
     */
    private val _events = MutableSharedFlow<AuthEvent>()
    val events: SharedFlow<AuthEvent> = _events

    sealed interface AuthEvent {
        data class OtpRequired(val email: String) : AuthEvent
        data object LoggedIn : AuthEvent
        data class ResetCodeSent(val email: String) : AuthEvent
        data object PasswordReset : AuthEvent
    }

    fun login(email: String, password: String) = execute {
        withContext(dispatchers.io) { auth.loginEmail(email, password) }
        _events.emit(AuthEvent.LoggedIn)
    }

    fun register(email: String, password: String) = execute {
        val challenge = withContext(dispatchers.io) { auth.registerEmail(email, password) }
        _events.emit(AuthEvent.OtpRequired(challenge.email))
    }

    fun verify(email: String, code: String) = execute {
        withContext(dispatchers.io) { auth.verifyEmail(email, code) }
        _events.emit(AuthEvent.LoggedIn)
    }

    fun resend() = execute { withContext(dispatchers.io) { auth.resendCode() } }

    fun requestReset(email: String) = execute {
        val challenge = withContext(dispatchers.io) { auth.requestPasswordReset(email) }
        _events.emit(AuthEvent.ResetCodeSent(challenge.email))
    }

    fun confirmReset(email: String, code: String, newPassword: String) = execute {
        withContext(dispatchers.io) { auth.confirmPasswordReset(email, code, newPassword) }
        _events.emit(AuthEvent.PasswordReset)
    }

    /**
     * Only errorRes is reset here, so an action that is still running keeps its loading flag.
     */
    fun clearError() = _state.update { it.copy(errorRes = null) }

    // Runs the block with a loading state; failures become a string resource in the state.
    private fun execute(block: suspend () -> Unit) {
        scope.launch {
            _state.update { it.copy(loading = true, errorRes = null) }
            runCatching { block() }
                .onSuccess { _state.update { s -> s.copy(loading = false) } }
                .onFailure { err -> _state.update { it.copy(loading = false, errorRes = err.toMessageRes()) } }
        }
    }

    /**
     * Checks run in order and the first match wins. For example, an HttpException with status 429
     * gives auth_err_too_many, while a non-HTTP error with the message "reset_failed" gives
     * auth_err_reset_failed. Any other status, such as 500, falls through to error_generic.
     */
    private fun Throwable.toMessageRes(): Int = when {
        this is HttpException && code() == 401 -> R.string.auth_err_credentials
        this is HttpException && code() == 409 -> R.string.auth_err_email_taken
        this is HttpException && code() == 400 -> R.string.auth_err_bad_request
        this is HttpException && code() == 429 -> R.string.auth_err_too_many
        message == "verify_failed" -> R.string.auth_err_verify_failed
        message == "reset_failed" -> R.string.auth_err_reset_failed
        else -> R.string.error_generic
    }
}

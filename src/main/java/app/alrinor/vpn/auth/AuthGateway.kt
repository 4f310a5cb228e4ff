/*
 * Declares the authentication operations the app relies on: getting a session, reading the user
 * profile, registering and verifying an email with one-time codes, email login, password reset,
 * logout and account deletion.
 */
package app.alrinor.vpn.auth

interface AuthGateway {
    suspend fun ensureAuthenticated(): String // returns userId
    suspend fun refreshProfile(): UserProfile?
    fun isLoggedIn(): Boolean

    suspend fun registerEmail(email: String, password: String): OtpChallenge
    suspend fun verifyEmail(email: String, code: String)
    suspend fun resendCode(): OtpChallenge
    suspend fun loginEmail(email: String, password: String)
    suspend fun requestPasswordReset(email: String): OtpChallenge
    suspend fun confirmPasswordReset(email: String, code: String, newPassword: String)

    suspend fun logout()
    suspend fun deleteAccount()
}

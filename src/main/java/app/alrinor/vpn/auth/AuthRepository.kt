/*
 * Implements AuthGateway by calling the API client and keeping the tokens, user id, device id and
 * email in the secure store. A device-based session is created when no access token is stored, and
 * email login replaces those tokens. Being logged in depends only on a stored email, which only
 * verifyEmail, loginEmail and refreshProfile write.
 */
package app.alrinor.vpn.auth

import app.alrinor.vpn.api.AlriNorApi
import app.alrinor.vpn.api.dto.DeviceAuthRequest
import app.alrinor.vpn.api.dto.EmailLoginRequest
import app.alrinor.vpn.api.dto.EmailRegisterRequest
import app.alrinor.vpn.api.dto.EmailVerifyRequest
import app.alrinor.vpn.api.dto.LogoutRequest
import app.alrinor.vpn.api.dto.OtpChallengeResponse
import app.alrinor.vpn.api.dto.PasswordResetConfirmRequest
import app.alrinor.vpn.api.dto.PasswordResetRequest
import app.alrinor.vpn.storage.SecureStoreContract

class AuthRepository(
    private val api: AlriNorApi,
    private val secureStore: SecureStoreContract,
) : AuthGateway {

    override suspend fun ensureAuthenticated(): String {
        // A stored access token skips the network call; if no user id is stored, an empty string
        // is returned.
        if (secureStore.readAccessToken() != null) {
            return secureStore.readUserId().orEmpty()
        }

        // Otherwise the device id authenticates the device, and the returned tokens are saved
        // before the user id is returned.
        val deviceId = secureStore.getOrCreateDeviceId()
        val auth = api.authenticateDevice(DeviceAuthRequest(deviceId = deviceId))
        secureStore.saveTokens(auth.accessToken, auth.refreshToken, auth.userId)
        return auth.userId
    }

    override suspend fun refreshProfile(): UserProfile {
        val me = api.userMe()
        val verifiedEmail = me.email?.trim()?.takeIf { it.isNotEmpty() && me.emailVerified }
        if (verifiedEmail != null) {
            secureStore.saveEmail(verifiedEmail)
        } else if (!secureStore.readEmail().isNullOrBlank()) {
            secureStore.clearEmail()
        }

        return UserProfile(
            userId = me.userId,
            tier = me.tier,
            planId = me.planId,
            email = verifiedEmail,
        )
    }

    override fun isLoggedIn(): Boolean = !secureStore.readEmail().isNullOrBlank()

    override suspend fun registerEmail(email: String, password: String): OtpChallenge =
        api.emailRegister(EmailRegisterRequest(email.trim(), password)).toChallenge()

    override suspend fun verifyEmail(email: String, code: String) {
        val resp = api.emailVerify(EmailVerifyRequest(email.trim(), code.trim()))
        // The email is saved only after the server confirms it; a false verified flag throws
        // IllegalStateException.
        if (!resp.verified) error("verify_failed")
        secureStore.saveEmail(email.trim())
    }

    override suspend fun resendCode(): OtpChallenge =
        api.emailResend().toChallenge()

    override suspend fun loginEmail(email: String, password: String) {
        val auth = api.emailLogin(EmailLoginRequest(email.trim(), password))
        secureStore.saveTokens(auth.accessToken, auth.refreshToken, auth.userId)
        secureStore.saveEmail(email.trim())
    }

    override suspend fun requestPasswordReset(email: String): OtpChallenge =
        api.passwordResetRequest(PasswordResetRequest(email.trim())).toChallenge()

    override suspend fun confirmPasswordReset(email: String, code: String, newPassword: String) {
        val resp = api.passwordResetConfirm(
            PasswordResetConfirmRequest(email.trim(), code.trim(), newPassword),
        )
        // A false ok flag throws IllegalStateException; no stored state changes on success.
        if (!resp.ok) error("reset_failed")
    }

    override suspend fun logout() {
        // A failing server logout is ignored so that the tokens and device id are still cleared
        // locally.
        runCatching { api.logout(LogoutRequest(refreshToken = secureStore.readRefreshToken())) }
        secureStore.clearTokens()
        secureStore.clearDeviceId()
    }

    override suspend fun deleteAccount() {
        // An API failure here propagates before the tokens are cleared.
        api.deleteAccount()
        secureStore.clearTokens()
    }

    private fun OtpChallengeResponse.toChallenge() =
        OtpChallenge(email = email, expiresInSeconds = expiresIn, resendInSeconds = resendIn)
}

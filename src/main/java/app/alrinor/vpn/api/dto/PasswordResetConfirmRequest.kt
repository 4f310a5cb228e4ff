package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * The reset code from the e-mail together with the new password.
 */
data class PasswordResetConfirmRequest(
    @Json(name = "email") val email: String,
    @Json(name = "code") val code: String,
    @Json(name = "new_password") val newPassword: String,
)

package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * Asks the server to mail a password reset code to this address.
 */
data class PasswordResetRequest(
    @Json(name = "email") val email: String,
)

package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * E-mail sign-in: the trimmed address and the password as typed.
 */
data class EmailLoginRequest(
    @Json(name = "email") val email: String,
    @Json(name = "password") val password: String,
)

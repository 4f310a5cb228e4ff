package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * E-mail registration; the server answers with a one-time code challenge.
 */
data class EmailRegisterRequest(
    @Json(name = "email") val email: String,
    @Json(name = "password") val password: String,
)

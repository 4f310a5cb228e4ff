package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * The one-time code sent to the address being verified.
 */
data class EmailVerifyRequest(
    @Json(name = "email") val email: String,
    @Json(name = "code") val code: String,
)

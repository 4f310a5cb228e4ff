package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * A sent one-time code: the address it went to, its lifetime and the wait before a resend, both
 * in seconds.
 */
data class OtpChallengeResponse(
    @Json(name = "email") val email: String,
    @Json(name = "expires_in") val expiresIn: Int,
    @Json(name = "resend_in") val resendIn: Int,
)

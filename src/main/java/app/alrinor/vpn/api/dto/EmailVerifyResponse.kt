package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * verified is true only when the server accepted the code.
 */
data class EmailVerifyResponse(
    @Json(name = "verified") val verified: Boolean,
)

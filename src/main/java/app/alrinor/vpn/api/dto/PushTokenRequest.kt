package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * The device push token; the platform is implied by the client.
 */
data class PushTokenRequest(
    @Json(name = "token") val token: String,
)

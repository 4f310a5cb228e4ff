/*
 * Mirrors one session object from a JSON reply, mapping snake_case keys to fields through Moshi.
 */
package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * Only expiresAt and secondsRemaining are nullable, so those two may be null or absent while every
 * other key must be present.
 */
data class ActiveSession(
    @Json(name = "session_id") val sessionId: String,
    @Json(name = "protocol") val protocol: Int,
    @Json(name = "server_id") val serverId: String,
    @Json(name = "country") val country: String,
    @Json(name = "country_code") val countryCode: String,
    @Json(name = "started_at") val startedAt: String,
    @Json(name = "expires_at") val expiresAt: String?,
    @Json(name = "seconds_remaining") val secondsRemaining: Int?,
)

/*
 * Maps the active_session object nested in a quota reply, with Moshi binding each snake_case JSON
 * key to its camelCase property.
 */
package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

data class QuotaActiveSession(
    @Json(name = "session_id")
    val sessionId: String,
    @Json(name = "started_at")
    val startedAt: String,
    @Json(name = "expires_at")
    val expiresAt: String,
    @Json(name = "seconds_remaining")
    val secondsRemaining: Int,
    @Json(name = "seconds_total")
    val secondsTotal: Int,
)

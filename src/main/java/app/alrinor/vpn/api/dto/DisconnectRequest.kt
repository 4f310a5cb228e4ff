package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * Names the server session to end, sent under session_id.
 */
data class DisconnectRequest(
    @Json(name = "session_id") val sessionId: String,
)

/*
 * Moshi-mapped connect reply holding a session id, a DNS list and per-protocol transport details.
 */
package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * awg, xray and proxy are each nullable, so callers must check which one is set; alternatives
 * defaults to an empty list and sessionExpiresAt may be null.
 */
data class ConnectResponse(
    @Json(name = "session_id")         val sessionId: String,
    @Json(name = "protocol")           val protocol: Int,
    @Json(name = "dns")                val dns: List<String>,
    @Json(name = "session_expires_at") val sessionExpiresAt: String?,
    @Json(name = "awg")                val awg: AwgTransport?,
    @Json(name = "xray")               val xray: XrayTransport?,
    @Json(name = "proxy")              val proxy: ProxyCredentials?,
    @Json(name = "alternatives")       val alternatives: List<ServerAlternative> = emptyList(),
)

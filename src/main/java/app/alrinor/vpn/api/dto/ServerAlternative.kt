/*
 * Pairs a server id with an integer protocol code read from JSON.
 */
package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

data class ServerAlternative(
    @Json(name = "server_id")
    val serverId: String,
    @Json(name = "protocol")
    val protocol: Int,
)

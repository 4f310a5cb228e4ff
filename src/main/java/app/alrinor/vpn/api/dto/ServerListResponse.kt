/*
 * Wraps the servers array returned in a server list reply.
 */
package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

data class ServerListResponse(
    @Json(name = "servers")
    val servers: List<ServerItem>,
)

/*
 * Moshi-mapped body for a connect call, naming the server, the protocol and an optional public
 * key.
 */
package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * publicKey and idempotencyKey may be null; mode and clientType default to 0, while serverId and
 * protocol must be given.
 */
data class ConnectRequest(
    @Json(name = "public_key")      val publicKey: String?,
    @Json(name = "server_id")       val serverId: String,
    @Json(name = "mode")            val mode: Int = 0,
    @Json(name = "client_type")     val clientType: Int = 0,
    @Json(name = "protocol")        val protocol: Int,
    @Json(name = "idempotency_key") val idempotencyKey: String? = null,
)

package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * A bare acknowledgement; ok false means the server refused the request.
 */
data class OkResponse(
    @Json(name = "ok") val ok: Boolean,
)

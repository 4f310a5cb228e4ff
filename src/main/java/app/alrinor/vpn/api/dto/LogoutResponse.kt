package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * The body of a logout; callers ignore it.
 */
data class LogoutResponse(
    @Json(name = "ok") val ok: Boolean,
)

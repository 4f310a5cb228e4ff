package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * refreshToken may be null when none is stored; the server then has nothing to revoke.
 */
data class LogoutRequest(
    @Json(name = "refresh_token") val refreshToken: String?,
)

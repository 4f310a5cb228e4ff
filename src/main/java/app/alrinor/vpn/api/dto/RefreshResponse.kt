/*
 * Token refresh reply holding new access and refresh tokens plus an integer expires_in value.
 */
package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

data class RefreshResponse(
    @Json(name = "access_token")
    val accessToken: String,
    @Json(name = "refresh_token")
    val refreshToken: String,
    @Json(name = "expires_in")
    val expiresIn: Int,
)

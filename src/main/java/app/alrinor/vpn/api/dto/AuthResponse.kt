/*
 * Holds the access and refresh tokens, expires_in count and user id parsed from an authentication
 * JSON reply.
 */
package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

data class AuthResponse(
    @Json(name = "access_token") val accessToken: String,
    @Json(name = "refresh_token") val refreshToken: String,
    @Json(name = "expires_in") val expiresIn: Int,
    @Json(name = "user_id") val userId: String,
)

/*
 * Request body that carries the refresh token under the refresh_token key.
 */
package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

data class RefreshRequest(
    @Json(name = "refresh_token")
    val refreshToken: String,
)

package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * Login for the proxy transport, when the connect answer carries one.
 */
data class ProxyCredentials(
    @Json(name = "username") val username: String,
    @Json(name = "password") val password: String,
)

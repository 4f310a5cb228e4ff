/*
 * Moshi-mapped reply carrying a link code, a bot URL and an expiry, with the expiry kept as an
 * unparsed string.
 */
package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

data class BillingLinkCodeResponse(
    @Json(name = "link_code")  val linkCode: String,
    @Json(name = "bot_url")    val botUrl: String,
    @Json(name = "expires_at") val expiresAt: String,
)

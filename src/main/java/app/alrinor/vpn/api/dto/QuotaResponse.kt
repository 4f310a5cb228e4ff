/*
 * Top-level quota reply: an integer tier plus session and subscription objects, either of which
 * may be null.
 */
package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

data class QuotaResponse(
    @Json(name = "tier")
    val tier: Int,
    @Json(name = "active_session")
    val activeSession: QuotaActiveSession?,
    @Json(name = "subscription")
    val subscription: QuotaSubscription?,
)

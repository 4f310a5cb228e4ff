/*
 * Subscription part of a quota reply; only planId is required, while both expiry fields may be
 * null.
 */
package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

data class QuotaSubscription(
    @Json(name = "plan_id")
    val planId: String,
    @Json(name = "expires_at")
    val expiresAt: String?,
    @Json(name = "days_remaining")
    val daysRemaining: Int?,
)

/*
 * Maps a subscription JSON object onto Kotlin properties through Moshi @Json names, turning
 * snake_case keys such as plan_id into camelCase fields.
 */
package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * Expiry, days remaining, payment provider and price are nullable, so callers must handle their
 * absence.
 */
data class SubscriptionDetails(
    @Json(name = "id") val id: String,
    @Json(name = "plan_id") val planId: String,
    @Json(name = "plan_name") val planName: String,
    @Json(name = "max_devices") val maxDevices: Int,
    @Json(name = "status") val status: Int,
    @Json(name = "started_at") val startedAt: String,
    @Json(name = "expires_at") val expiresAt: String?,
    @Json(name = "days_remaining") val daysRemaining: Int?,
    @Json(name = "payment_provider") val paymentProvider: Int?,
    @Json(name = "price_paid_rub") val pricePaidRub: Double?,
)

/*
 * Moshi-mapped description of one billing plan, with the JSON snake_case keys mapped onto
 * camelCase properties.
 */
package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * The last three fields have defaults, which apply when a key is absent if Moshi's Kotlin adapter
 * builds this class.
 */
data class BillingPlan(
    @Json(name = "id")            val id: String,
    @Json(name = "name")          val name: String,
    @Json(name = "max_devices")   val maxDevices: Int,
    @Json(name = "duration_days") val durationDays: Int,
    @Json(name = "price_rub")     val priceRub: Double,
    @Json(name = "period_months") val periodMonths: Int = 0,
    @Json(name = "currency")      val currency: String = "RUB",
    @Json(name = "is_best")       val isBest: Boolean = false,
)

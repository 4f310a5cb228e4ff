/*
 * Wraps one subscription under the "subscription" key, which may be null.
 */
package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

data class SubscriptionResponse(
    @Json(name = "subscription") val subscription: SubscriptionDetails?,
)

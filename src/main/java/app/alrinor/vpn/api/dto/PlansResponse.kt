package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * A top-level object with one plans array; the list is non-null.
 */
data class PlansResponse(
    @Json(name = "plans") val plans: List<BillingPlan>,
)

/*
 * Request body that Moshi writes as JSON holding one request_id string.
 */
package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

data class AdRewardRequest(
    @Json(name = "request_id") val requestId: String,
)

/*
 * Reads the reply's granted flag as a Boolean.
 */
package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

data class AdRewardResponse(
    @Json(name = "granted") val granted: Boolean = false,
)

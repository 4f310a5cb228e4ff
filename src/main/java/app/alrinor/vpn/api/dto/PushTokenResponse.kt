package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * Acknowledges a push token registration or removal; callers ignore it.
 */
data class PushTokenResponse(
    @Json(name = "ok") val ok: Boolean,
)

/*
 * Holds a user's id, tier, device, plan and email state, mapped by Moshi from snake_case JSON
 * keys.
 */
package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * email and emailVerified default to null and false when their keys are absent.
 */
data class UserMeResponse(
	@Json(name = "user_id") val userId: String,
	@Json(name = "tier") val tier: Int,
	@Json(name = "device_id") val deviceId: String?,
	@Json(name = "plan_id") val planId: String?,
	@Json(name = "email") val email: String? = null,
	@Json(name = "email_verified") val emailVerified: Boolean = false,
)

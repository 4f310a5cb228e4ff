/*
 * One server entry from the list: its location, its free-tier, recommended and locked flags, and
 * the protocol codes it accepts.
 */
package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * With Moshi's Kotlin adapter, missing protocol keys fall back to supported [0] and preferred 0.
 */
data class ServerItem(
    @Json(name = "id")
    val id: String,
    @Json(name = "country")
    val country: String,
    @Json(name = "country_code")
    val countryCode: String,
    @Json(name = "city")
    val city: String,
    @Json(name = "available_on_free")
    val availableOnFree: Boolean,
    @Json(name = "recommended")
    val recommended: Boolean,
    @Json(name = "locked")
    val locked: Boolean,
    @Json(name = "supported_protocols")
    val supportedProtocols: List<Int> = listOf(0),
    @Json(name = "preferred_protocol")
    val preferredProtocol: Int = 0,
)

/*
 * Bundles the server key, endpoint, assigned IP, allowed IP list and nested AwgParams read from
 * one JSON object.
 */
package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * No field is nullable or defaulted, so every key must be present.
 */
data class AwgTransport(
    @Json(name = "server_public_key") val serverPublicKey: String,
    @Json(name = "endpoint") val endpoint: String,
    @Json(name = "assigned_ip") val assignedIp: String,
    @Json(name = "allowed_ips") val allowedIps: List<String>,
    @Json(name = "awg_params") val awgParams: AwgParams,
)

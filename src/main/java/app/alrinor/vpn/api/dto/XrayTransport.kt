/*
 * Carries one Xray transport's connection settings as strings, each mapped by Moshi from a
 * snake_case JSON key.
 */
package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * Every property is a non-null String with no default, so decoding expects each key to be present.
 */
data class XrayTransport(
	@Json(name = "uuid") val uuid: String,
	@Json(name = "endpoint") val endpoint: String,
	@Json(name = "server_name") val serverName: String,
	@Json(name = "public_key") val publicKey: String,
	@Json(name = "short_id") val shortId: String,
	@Json(name = "flow") val flow: String,
	@Json(name = "network") val network: String,
	@Json(name = "security") val security: String,
	@Json(name = "fingerprint") val fingerprint: String,
	@Json(name = "spider_x") val spiderX: String,
)

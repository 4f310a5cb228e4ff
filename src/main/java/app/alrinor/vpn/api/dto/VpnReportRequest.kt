package app.alrinor.vpn.api.dto

import com.squareup.moshi.Json

/**
 * VPN 连接上报的请求体。
 *
 * server_id / protocol / phase / outcome / nonce 必填；
 * latency_ms / bytes_after_connect / error_code 可选。
 */
data class VpnReportRequest(
	@Json(name = "server_id") val serverId: String,
	@Json(name = "protocol") val protocol: Int,
	@Json(name = "phase") val phase: Int,
	@Json(name = "outcome") val outcome: Int,
	@Json(name = "latency_ms") val latencyMs: Int? = null,
	@Json(name = "bytes_after_connect") val bytesAfterConnect: Long? = null,
	@Json(name = "error_code") val errorCode: String? = null,
	@Json(name = "nonce") val nonce: String,
)

/*
 * Declares the suspend backend operations the VPN layer depends on, from server and quota lookup
 * through connecting to disconnecting; VpnRepository implements it over retrofit responses.
 */
package app.alrinor.vpn.vpn

import app.alrinor.vpn.api.dto.ActiveSession
import app.alrinor.vpn.api.dto.QuotaResponse
import app.alrinor.vpn.api.dto.ServerItem

interface VpnGateway {
    suspend fun servers(): List<ServerItem>
    suspend fun quota(): QuotaResponse
    suspend fun activeSession(): ActiveSession?
    suspend fun connect(
        serverId: String,
        protocol: String,
        publicKey: String? = null,
        idempotencyKey: String? = null,
    ): ConnectResult

    /**
     * protocol, phase and outcome take the integer codes defined in VpnReportCodes.
     */
    suspend fun reportOutcome(
        serverId: String,
        protocol: Int,
        phase: Int,
        outcome: Int,
        latencyMs: Int? = null,
        bytesAfterConnect: Long? = null,
        errorCode: String? = null,
    )

    suspend fun disconnect(sessionId: String): Boolean
}

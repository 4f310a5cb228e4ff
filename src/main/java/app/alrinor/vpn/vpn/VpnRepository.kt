/*
 * Implements VpnGateway over the retrofit API, turning responses into return values, thrown
 * HttpExceptions or ConnectResult cases. Connect reads the status code and error-body markers,
 * outcome reports swallow their failures, and disconnect clears the session in SecureStoreContract
 * on success or on a 400 or 404.
 */
package app.alrinor.vpn.vpn

import app.alrinor.vpn.api.AlriNorApi
import app.alrinor.vpn.api.dto.ActiveSession
import app.alrinor.vpn.api.dto.ConnectRequest
import app.alrinor.vpn.api.dto.DisconnectRequest
import app.alrinor.vpn.api.dto.QuotaResponse
import app.alrinor.vpn.api.dto.ServerItem
import app.alrinor.vpn.api.dto.VpnReportRequest
import app.alrinor.vpn.storage.SecureStoreContract
import retrofit2.HttpException
import java.util.UUID

class VpnRepository(
    private val api: AlriNorApi,
    private val secureStore: SecureStoreContract,
) : VpnGateway {
    override suspend fun servers(): List<ServerItem> = api.servers().servers

    override suspend fun quota(): QuotaResponse = api.quota()

    override suspend fun activeSession(): ActiveSession? =
        api.activeSession().also { if (!it.isSuccessful) throw HttpException(it) }.body()?.session

    override suspend fun connect(
        serverId: String,
        protocol: String,
        publicKey: String?,
        idempotencyKey: String?,
    ): ConnectResult {
        val protocolCode = VpnReportCodes.protocolCode(protocol)
        val response = api.connect(
            ConnectRequest(publicKey, serverId, 0, 0, protocolCode, idempotencyKey)
        )

        if (response.isSuccessful) {
            // A 2xx with no body throws IllegalStateException instead of returning a result.
            return ConnectResult.Success(response.body() ?: error("Empty connect response"))
        }
        // A missing error body becomes an empty string, so the marker checks below fall to their
        // default case.
        val errorBody = response.errorBody()?.string().orEmpty()
        return when {
            // Example: a 402 whose body contains subscription_expired gives SubscriptionExpired;
            // any other 402 gives AdRequired.
            response.code() == 402 -> {
                if (errorBody.contains("subscription_expired")) {
                    ConnectResult.SubscriptionExpired
                } else {
                    ConnectResult.AdRequired
                }
            }
            response.code() == 403 -> ConnectResult.ServerLocked
            response.code() == 409 -> ConnectResult.DeviceLimitReached
            // 503 splits the same way: protocol_unavailable in the body gives ProtocolUnavailable,
            // otherwise NodeUnavailable.
            response.code() == 503 -> {
                if (errorBody.contains("protocol_unavailable")) {
                    ConnectResult.ProtocolUnavailable
                } else {
                    ConnectResult.NodeUnavailable
                }
            }
            else -> ConnectResult.Failed(response.code())
        }
    }

    override suspend fun reportOutcome(
        serverId: String,
        protocol: Int,
        phase: Int,
        outcome: Int,
        latencyMs: Int?,
        bytesAfterConnect: Long?,
        errorCode: String?,
    ) {
        // Failures are caught so a failed report does not reach the caller; each report carries a
        // fresh random UUID.
        runCatching {
            api.report(
                VpnReportRequest(
                    serverId,
                    protocol,
                    phase,
                    outcome,
                    latencyMs,
                    bytesAfterConnect,
                    errorCode,
                    UUID.randomUUID().toString(),
                )
            )
        }
    }

    override suspend fun disconnect(sessionId: String): Boolean {
        val response = api.disconnect(DisconnectRequest(sessionId))
        if (response.isSuccessful) {
            secureStore.clearSession()
            return true
        }
        // 400 and 404 are handled like success: the local session is cleared and true returned.
        if (response.code() == 400 || response.code() == 404) {
            secureStore.clearSession()
            return true
        }
        // Any other failure throws and leaves the stored session in place.
        throw HttpException(response)
    }
}

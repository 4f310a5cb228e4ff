/*
 * Sealed set of connect-attempt outcomes that VpnRepository.connect maps HTTP responses into, so a
 * when over it must cover each case.
 */
package app.alrinor.vpn.vpn

import app.alrinor.vpn.api.dto.ConnectResponse

sealed interface ConnectResult {
    data class Success(val response: ConnectResponse) : ConnectResult
    data object AdRequired : ConnectResult
    data object SubscriptionExpired : ConnectResult
    data object DeviceLimitReached : ConnectResult
    data object ServerLocked : ConnectResult
    data object ProtocolUnavailable : ConnectResult
    data object NodeUnavailable : ConnectResult
    /**
     * Any status code without a named case.
     */
    data class Failed(val statusCode: Int) : ConnectResult
}

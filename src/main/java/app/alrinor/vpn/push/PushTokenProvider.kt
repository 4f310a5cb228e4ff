package app.alrinor.vpn.push

/**
 * Abstraction over the device push token.
 */
interface PushTokenProvider {
    /**
     * May suspend on a fetch; failures surface as exceptions to the caller.
     */
    suspend fun currentToken(): String
}

package app.alrinor.vpn.push

/**
 * Domain-level handle for the device's push registration. Implemented by
 * `PushRepository`.
 */
interface PushGateway {
    /**
     * Both calls may do nothing; PushRepository skips them when no access token is stored.
     */
    suspend fun register(token: String)
    suspend fun delete()
}

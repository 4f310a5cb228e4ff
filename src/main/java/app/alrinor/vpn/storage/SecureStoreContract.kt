/*
 * Defines synchronous storage operations for the device ID, auth tokens, email, session fields and
 * tunnel config, with read methods returning null where no value is available.
 */
package app.alrinor.vpn.storage

interface SecureStoreContract {
    fun getOrCreateDeviceId(): String
    fun clearDeviceId()
    fun saveTokens(accessToken: String, refreshToken: String, userId: String?)
    /**
     * privateKey and expiresAt are optional, so a session can be saved without them.
     */
    fun saveSession(sessionId: String, protocol: String, privateKey: String?, expiresAt: String?)
    fun clearSession()
    fun clearTokens()
    fun saveEmail(email: String)
    fun readEmail(): String?
    fun clearEmail()
    fun readAccessToken(): String?
    fun readRefreshToken(): String?
    fun readUserId(): String?
    fun readSessionId(): String?
    fun readSessionProtocol(): String?
    fun readTunnelPrivateKey(): String?
    fun readSessionExpiresAt(): String?
    fun saveTunnelConfig(configText: String)
    fun readTunnelConfig(): String?
}

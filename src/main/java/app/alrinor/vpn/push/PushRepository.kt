/*
 * Forwards push token registration and deletion to the API, but only while the secure store holds
 * a non-blank access token.
 */
package app.alrinor.vpn.push

import app.alrinor.vpn.api.AlriNorApi
import app.alrinor.vpn.api.dto.PushTokenRequest
import app.alrinor.vpn.storage.SecureStoreContract

class PushRepository(
    private val api: AlriNorApi,
    private val secureStore: SecureStoreContract,
) : PushGateway {
    override suspend fun register(token: String) {
        // Without a session, both calls return silently and nothing is sent.
        if (secureStore.readAccessToken().isNullOrBlank()) return
        api.registerPushToken(PushTokenRequest(token = token))
    }

    override suspend fun delete() {
        if (secureStore.readAccessToken().isNullOrBlank()) return
        api.deletePushToken()
    }
}

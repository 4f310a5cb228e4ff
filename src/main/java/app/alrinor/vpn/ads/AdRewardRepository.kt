/*
 * Turns the API's ad-reward response into a yes or no for the given request id.
 */
package app.alrinor.vpn.ads

import app.alrinor.vpn.api.AlriNorApi
import app.alrinor.vpn.api.dto.AdRewardRequest

class AdRewardRepository(private val api: AlriNorApi) : AdRewardGateway {
    override suspend fun grantReward(requestId: String): Boolean {
        val response = api.grantAdReward(AdRewardRequest(requestId))
        // A failed HTTP status, an empty body or a granted flag other than true all give false.
        return response.isSuccessful && response.body()?.granted == true
    }
}

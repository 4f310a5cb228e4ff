/*
 * Abstracts asking for an ad reward by request id and answers whether it was granted.
 */
package app.alrinor.vpn.ads

interface AdRewardGateway {
    suspend fun grantReward(requestId: String): Boolean
}

/*
 * Abstracts billing data: the plan catalog, a bot link code, and the current subscription, which
 * may be absent.
 */
package app.alrinor.vpn.billing

import app.alrinor.vpn.api.dto.BillingLinkCodeResponse
import app.alrinor.vpn.api.dto.BillingPlan
import app.alrinor.vpn.api.dto.SubscriptionDetails

interface BillingGateway {
    suspend fun plans(): List<BillingPlan>

    suspend fun createBotLink(): BillingLinkCodeResponse

    suspend fun subscription(): SubscriptionDetails?
}

/*
 * Implements the billing gateway over the shared API interface by unwrapping each response's
 * wrapper to its payload field.
 */
package app.alrinor.vpn.billing

import app.alrinor.vpn.api.AlriNorApi
import app.alrinor.vpn.api.dto.BillingLinkCodeResponse
import app.alrinor.vpn.api.dto.BillingPlan
import app.alrinor.vpn.api.dto.SubscriptionDetails

/** Планы тарифов, код привязки через бота и данные действующей подписки. */
class BillingRepository(private val api: AlriNorApi) : BillingGateway {
    override suspend fun plans(): List<BillingPlan> = api.plans().plans

    override suspend fun createBotLink(): BillingLinkCodeResponse = api.createBillingLinkCode()

    /**
     * A null subscription field in the response is passed through as null.
     */
    override suspend fun subscription(): SubscriptionDetails? = api.subscription().subscription
}

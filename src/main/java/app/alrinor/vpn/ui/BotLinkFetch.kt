/*
 * Requests a bot link from billing; any failure propagates uncaught.
 */
package app.alrinor.vpn.ui

import app.alrinor.vpn.api.dto.BillingLinkCodeResponse

internal suspend fun MainViewModel.fetchBotLink(): BillingLinkCodeResponse =
    dependencies.billingRepository.createBotLink()

/*
 * Returns billing plans straight from the billing repository, unchanged here.
 */
package app.alrinor.vpn.ui

import app.alrinor.vpn.api.dto.BillingPlan

internal suspend fun MainViewModel.fetchPremiumPlans(): List<BillingPlan> =
    dependencies.billingRepository.plans()

/*
 * Loads quota from the VPN repository; errors other than cancellation become Result.failure.
 */
package app.alrinor.vpn.ui

import app.alrinor.vpn.api.dto.QuotaResponse
import kotlinx.coroutines.CancellationException

internal suspend fun MainViewModel.fetchQuota(): Result<QuotaResponse> =
    runCatching { dependencies.vpnRepository.quota() }.onFailure { if (it is CancellationException) throw it }

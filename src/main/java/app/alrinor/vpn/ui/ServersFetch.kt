package app.alrinor.vpn.ui

import app.alrinor.vpn.api.dto.ServerItem
import kotlinx.coroutines.CancellationException

/**
 * Server list errors are captured in the Result; only cancellation is thrown from here.
 */
internal suspend fun MainViewModel.fetchServers(): Result<List<ServerItem>> =
    runCatching { dependencies.vpnRepository.servers() }.onFailure { if (it is CancellationException) throw it }

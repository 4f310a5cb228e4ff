package app.alrinor.vpn.ui

import app.alrinor.vpn.api.dto.ServerItem

/**
 * Server list errors are captured in the Result, never thrown from here.
 */
internal suspend fun MainViewModel.fetchServers(): Result<List<ServerItem>> =
    runCatching { dependencies.vpnRepository.servers() }

/*
 * Stops both tunnels, ignoring their failures, then logs out; logout failures become a failed
 * Result, but cancellation is rethrown.
 */
package app.alrinor.vpn.ui

import kotlinx.coroutines.CancellationException

internal suspend fun MainViewModel.logoutResult(): Result<Unit> = runCatching {
    runCatching { dependencies.awgTunnelController.stop() }
    runCatching { dependencies.xrayTunnelController.stop() }
    dependencies.authRepository.logout()
}.onFailure { if (it is CancellationException) throw it }

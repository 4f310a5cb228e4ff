package app.alrinor.vpn.ui

import kotlinx.coroutines.CancellationException

/**
 * Any exception from disconnect but cancellation becomes a failed Result instead of propagating.
 */
internal suspend fun MainViewModel.backendCleanup(sessionId: String): Result<Boolean> =
    runCatching {
        dependencies.vpnRepository.disconnect(sessionId)
    }.onFailure { if (it is CancellationException) throw it }

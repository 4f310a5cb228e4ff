package app.alrinor.vpn.ui

import app.alrinor.vpn.api.dto.ActiveSession
import kotlinx.coroutines.CancellationException

/**
 * Any exception other than coroutine cancellation comes back as Result.failure instead.
 */
internal suspend fun MainViewModel.fetchActiveSession(): Result<ActiveSession?> =
    runCatching { dependencies.vpnRepository.activeSession() }.onFailure { if (it is CancellationException) throw it }

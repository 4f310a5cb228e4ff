package app.alrinor.vpn.ui

import app.alrinor.vpn.api.dto.ActiveSession

/**
 * Any exception, including coroutine cancellation, comes back as Result.failure instead.
 */
internal suspend fun MainViewModel.fetchActiveSession(): Result<ActiveSession?> =
    runCatching { dependencies.vpnRepository.activeSession() }

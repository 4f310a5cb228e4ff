package app.alrinor.vpn.ui

/**
 * Any exception from disconnect becomes a failed Result instead of propagating.
 */
internal suspend fun MainViewModel.backendCleanup(sessionId: String): Result<Boolean> =
    runCatching {
        dependencies.vpnRepository.disconnect(sessionId)
    }

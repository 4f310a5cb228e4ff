package app.alrinor.vpn.ui

/**
 * Tunnel stop errors are ignored; only a logout failure makes the Result fail.
 */
internal suspend fun MainViewModel.logoutResult(): Result<Unit> = runCatching {
    runCatching { dependencies.awgTunnelController.stop() }
    runCatching { dependencies.xrayTunnelController.stop() }
    dependencies.authRepository.logout()
}

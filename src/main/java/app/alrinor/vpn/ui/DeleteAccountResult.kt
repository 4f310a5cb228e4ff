package app.alrinor.vpn.ui

// Tunnels are stopped best-effort; a failing account deletion is thrown to the caller.
internal suspend fun MainViewModel.deleteAccountResult() {
    // An AWG stop failure is swallowed, so Xray stop and deletion still run.
    runCatching { dependencies.awgTunnelController.stop() }
    runCatching { dependencies.xrayTunnelController.stop() }
    dependencies.authRepository.deleteAccount()
}

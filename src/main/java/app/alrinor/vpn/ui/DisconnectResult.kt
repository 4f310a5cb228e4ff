package app.alrinor.vpn.ui

// Only the outcome of stopping the Xray tunnel is reported.
internal suspend fun MainViewModel.disconnectResult(): Result<Unit> {
    // AWG stop errors are swallowed so that the Xray stop still runs.
    runCatching { dependencies.awgTunnelController.stop() }
    return runCatching { dependencies.xrayTunnelController.stop() }
}

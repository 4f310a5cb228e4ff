/*
 * Passes the config string and split-tunnel settings straight to awgTunnelController.start and
 * returns its result.
 */
package app.alrinor.vpn.ui

import app.alrinor.vpn.split.SplitTunnelConfig

internal fun MainViewModel.startAwgTunnel(
    config: String,
    split: SplitTunnelConfig,
) = dependencies.awgTunnelController.start(config, split)

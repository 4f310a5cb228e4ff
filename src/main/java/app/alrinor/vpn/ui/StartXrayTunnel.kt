/*
 * Passes the config string and split-tunnel settings straight to xrayTunnelController.start and
 * returns its result.
 */
package app.alrinor.vpn.ui

import app.alrinor.vpn.split.SplitTunnelConfig

internal fun MainViewModel.startXrayTunnel(
    config: String,
    split: SplitTunnelConfig,
) = dependencies.xrayTunnelController.start(config, split)

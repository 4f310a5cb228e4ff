/*
 * Starts the tunnel again with the given config and split-tunnel settings.
 */
package app.alrinor.vpn.ui

import app.alrinor.vpn.split.SplitTunnelConfig
import app.alrinor.vpn.tunnel.TunnelController

internal fun restoreTunnel(tunnel: TunnelController, activeConfig: String, split: SplitTunnelConfig) {
    tunnel.start(activeConfig, split)
}

/*
 * Takes one direct reading of the controller's tunnel stats, and a null result is passed through
 * unchanged.
 */
package app.alrinor.vpn.ui

import app.alrinor.vpn.tunnel.TunnelController
import app.alrinor.vpn.tunnel.TunnelStats

private fun snapshotTunnelStats(controller: TunnelController): TunnelStats? =
    controller.stats()

/*
 * Takes a single reading of the controller's tunnel stats and returns a null result as is.
 */
package app.alrinor.vpn.ui

import app.alrinor.vpn.tunnel.TunnelController
import app.alrinor.vpn.tunnel.TunnelStats

private fun snapshotTunnelStatsRetry(controller: TunnelController): TunnelStats? =
    controller.stats()

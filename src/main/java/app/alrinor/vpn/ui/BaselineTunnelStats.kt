/*
 * Reads the controller's current tunnel stats as they are, and the result may be null.
 */
package app.alrinor.vpn.ui

import app.alrinor.vpn.tunnel.TunnelController
import app.alrinor.vpn.tunnel.TunnelStats

private fun baselineTunnelStats(controller: TunnelController): TunnelStats? =
    controller.stats()

/*
 * Reads received bytes from tunnel stats, or null when stats() is null.
 */
package app.alrinor.vpn.ui

import app.alrinor.vpn.tunnel.TunnelController

internal fun readRxBytes(tunnel: TunnelController): Long? {
    return tunnel.stats()?.rxBytes
}

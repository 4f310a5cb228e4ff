/*
 * Contract for a VPN tunnel engine. stats defaults to null, and isPassingTraffic is true only when
 * running stats show more than zero received bytes.
 */
package app.alrinor.vpn.tunnel

import android.content.Intent
import app.alrinor.vpn.split.SplitTunnelConfig

interface TunnelController {
    fun prepareIntent(): Intent?
    fun generateKeyPair(): TunnelKeyPair
    fun start(configText: String, split: SplitTunnelConfig = SplitTunnelConfig.OFF)
    fun stop()
    fun isActive(): Boolean

    fun stats(): TunnelStats? = null

    fun isPassingTraffic(): Boolean {
        val stats = stats() ?: return false
        return stats.isRunning && stats.rxBytes > 0L
    }
}

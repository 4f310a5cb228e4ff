// Stand-in for AmneziaWG's org.amnezia.awg.backend.GoBackend. There is no Go engine and no TUN device
// here: the backend keeps the parsed config of the one running tunnel and reports state changes to it.
package org.amnezia.awg.backend

import android.content.Context
import android.net.VpnService
import org.amnezia.awg.config.Config

/** Runs at most one tunnel at a time, as the real backend does. */
class GoBackend(private val context: Context) {
    private var running: Tunnel? = null
    private var config: Config? = null

    /**
     * UP needs VPN consent and a config (a null config keeps the running tunnel's one); bringing a
     * second tunnel up takes the first one down. Returns the state the tunnel is now in.
     */
    @Synchronized
    fun setState(tunnel: Tunnel, state: Tunnel.State, config: Config?): Tunnel.State {
        if (state == Tunnel.State.UP) {
            check(VpnService.prepare(context) == null) { "VPN permission has not been granted." }
            val next = requireNotNull(config ?: this.config.takeIf { running === tunnel }) {
                "No config for tunnel ${tunnel.getName()}."
            }
            running?.takeIf { it !== tunnel }?.onStateChange(Tunnel.State.DOWN)
            running = tunnel
            this.config = next
        } else if (running === tunnel) {
            running = null
            this.config = null
        }
        tunnel.onStateChange(state)
        return state
    }

    /**
     * Lists the configured peers of a running tunnel. No device moves packets here, so counters
     * stay 0 and no handshake is recorded.
     */
    @Synchronized
    fun getStatistics(tunnel: Tunnel): Statistics {
        val statistics = Statistics()
        if (running === tunnel) {
            config?.peerKeys?.forEach { statistics.add(it, Statistics.PeerStats(0L, 0L, 0L)) }
        }
        return statistics
    }
}

/*
 * Drives one AmneziaWG tunnel through GoBackend. start parses the config text and asks the backend
 * to bring the shared AlriNorTunnel handle UP, and stop sets it DOWN with no config. isActive and
 * stats read the running state from that handle, not from the backend, so they only change after
 * the backend calls onStateChange. The backend is created lazily on first use. Resolve any Intent
 * from prepareIntent before calling start, because VpnService.prepare returns one while user
 * consent is still missing.
 */
package app.alrinor.vpn.tunnel

import android.content.Context
import android.content.Intent
import android.net.VpnService
import app.alrinor.vpn.split.SplitTunnelConfig
import org.amnezia.awg.backend.GoBackend
import org.amnezia.awg.backend.Tunnel
import org.amnezia.awg.config.Config
import org.amnezia.awg.crypto.KeyPair

class AmneziaTunnelController(context: Context) : TunnelController {
    private val appContext = context.applicationContext
    private val backend by lazy { GoBackend(appContext) }
    private val tunnel = AlriNorTunnel()

    override fun prepareIntent(): Intent? = VpnService.prepare(appContext)

    override fun generateKeyPair(): TunnelKeyPair {
        val keyPair = KeyPair()
        return TunnelKeyPair(
            privateKey = keyPair.privateKey.toBase64(),
            publicKey = keyPair.publicKey.toBase64(),
        )
    }

    override fun start(configText: String, split: SplitTunnelConfig) {
        val config: Config = TunnelConfigBuilder.parse(configText)
        backend.setState(tunnel, Tunnel.State.UP, config)
    }

    override fun stop() {
        backend.setState(tunnel, Tunnel.State.DOWN, null)
    }

    /**
     * Reflects the state the backend last pushed into AlriNorTunnel.
     */
    override fun isActive(): Boolean = tunnel.state.value == Tunnel.State.UP

    /**
     * Keeps the newest handshake time across all peers. If no peer reports a time after 0,
     * lastHandshakeEpochMillis becomes null. Any failure while reading statistics returns null
     * instead of throwing.
     */
    override fun stats(): TunnelStats? {
        if (tunnel.state.value != Tunnel.State.UP) return null
        return runCatching {
            val statistics = backend.getStatistics(tunnel)
            var latestHandshakeMillis = 0L
            for (publicKey in statistics.peers()) {
                val peerStats = statistics.peer(publicKey)
                if (peerStats != null && peerStats.latestHandshakeEpochMillis() > latestHandshakeMillis) {
                    latestHandshakeMillis = peerStats.latestHandshakeEpochMillis()
                }
            }
            TunnelStats(
                rxBytes = statistics.totalRx(),
                txBytes = statistics.totalTx(),
                lastHandshakeEpochMillis = latestHandshakeMillis.takeIf { it > 0L },
                isRunning = true,
            )
        }.getOrNull()
    }
}

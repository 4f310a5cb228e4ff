/*
 * Drives the XRay tunnel through Android's VpnService using the application context. prepareIntent
 * returns the consent Intent while VPN permission is still needed, and null once granted. After
 * that, start and stop delegate to XrayVpnService, passing the config text and split-tunnel
 * settings.
 */
package app.alrinor.vpn.tunnel

import android.content.Context
import android.content.Intent
import android.net.VpnService

import app.alrinor.vpn.split.SplitTunnelConfig

class XrayTunnelController(context: Context) : TunnelController {
    private val appContext = context.applicationContext

    override fun prepareIntent(): Intent? = VpnService.prepare(appContext)

    override fun generateKeyPair(): TunnelKeyPair {
        // XRay REALITY setup does not use the client-side WireGuard private/public key.
        throw UnsupportedOperationException("XRay transport does not use a client WireGuard key pair.")
    }

    override fun start(configText: String, split: SplitTunnelConfig) {
        XrayVpnService.startBlocking(appContext, configText, split)
    }

    override fun stop() {
        XrayVpnService.stop(appContext)
    }

    override fun isActive(): Boolean = XrayVpnService.isRunning()

    /**
     * Returns null when the service is not running; otherwise zero byte counts and no handshake
     * time, as no counters are read here.
     */
    override fun stats(): TunnelStats? {
        if (!isActive()) return null
        return TunnelStats(
            rxBytes = 0,
            txBytes = 0,
            lastHandshakeEpochMillis = null,
            isRunning = true,
        )
    }
}

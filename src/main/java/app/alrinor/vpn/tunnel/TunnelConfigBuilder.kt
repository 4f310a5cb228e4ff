/*
 * Renders a ConnectResponse and a client private key as AmneziaWG INI-style config text, and
 * parses such text back into a Config for the backend. The [Interface] section gets the address,
 * optional DNS, an optional per-app filter from the split setting, and the Jc, Jmin, Jmax, S1–S4
 * and H1–H4 values from awgParams. The [Peer] section gets the server key, endpoint, allowed IPs
 * and a fixed keepalive of 25.
 */
package app.alrinor.vpn.tunnel

import app.alrinor.vpn.api.dto.ConnectResponse
import app.alrinor.vpn.split.SplitTunnelConfig
import app.alrinor.vpn.split.SplitTunnelMode
import org.amnezia.awg.config.Config

object TunnelConfigBuilder {
    fun build(
        connect: ConnectResponse,
        privateKey: String,
        split: SplitTunnelConfig = SplitTunnelConfig.OFF,
    ): String {
        // Throws IllegalArgumentException before any text is built when the response has no AWG
        // payload.
        val awg = requireNotNull(connect.awg) {
            "Missing AWG transport payload."
        }

        val dns = connect.dns.joinToString(", ")
        val allowedIps = awg.allowedIps.joinToString(", ")

        return buildString {
            appendLine("[Interface]")
            appendLine("PrivateKey = ${privateKey}")
            appendLine("Address = ${awg.assignedIp}")
            if (dns.isNotBlank()) {
                appendLine("DNS = ${dns}")
            }
            // The filter line is written only when split.isActive; the mode alone does not add it.
            if (split.isActive) {
                val apps = split.packages.joinToString(", ")
                when (split.mode) {
                    SplitTunnelMode.EXCLUDE -> appendLine("ExcludedApplications = $apps")
                    SplitTunnelMode.INCLUDE -> appendLine("IncludedApplications = $apps")
                    // OFF adds no application filter.
                    SplitTunnelMode.OFF -> Unit
                }
            }
            appendLine("Jc = ${awg.awgParams.jc}")
            appendLine("Jmin = ${awg.awgParams.jmin}")
            appendLine("Jmax = ${awg.awgParams.jmax}")
            appendLine("S1 = ${awg.awgParams.s1}")
            appendLine("S2 = ${awg.awgParams.s2}")
            appendLine("S3 = ${awg.awgParams.s3}")
            appendLine("S4 = ${awg.awgParams.s4}")
            appendLine("H1 = ${awg.awgParams.h1}")
            appendLine("H2 = ${awg.awgParams.h2}")
            appendLine("H3 = ${awg.awgParams.h3}")
            appendLine("H4 = ${awg.awgParams.h4}")
            appendLine()
            appendLine("[Peer]")
            appendLine("PublicKey = ${awg.serverPublicKey}")
            appendLine("Endpoint = ${awg.endpoint}")
            appendLine("AllowedIPs = ${allowedIps}")
            appendLine("PersistentKeepalive = 25")
        }
    }

    fun parse(configText: String): Config =
        Config.parse(configText.byteInputStream())
}

/*
 * Turns a connect response into XRay JSON config text, where a TUN inbound feeds a VLESS proxy
 * outbound with REALITY stream settings, next to a direct freedom outbound. build parses the
 * endpoint into host and port, fills the template by string interpolation and asks routingRules
 * for the rules array. All JSON here is built from strings, with each value quoted as it stands.
 */
package app.alrinor.vpn.tunnel

import app.alrinor.vpn.api.dto.ConnectResponse

object XrayConfigBuilder {
    fun build(
        connect: ConnectResponse,
        routingMode: RoutingMode = RoutingMode.FULL,
        directIps: List<String> = emptyList(),
    ): String {
        // Throws IllegalArgumentException when the response carries no XRay payload, before any
        // text is built.
        val xray = requireNotNull(connect.xray) { "Missing XRay transport payload." }
        // Splitting the endpoint first means a malformed endpoint throws before the template is
        // filled.
        val endpoint = Endpoint.parse(xray.endpoint)
        // The tags tun-in, proxy and direct must match those used in routingRules, or the rules
        // point at no inbound or outbound.
        return """
            {
              "log": {
                "loglevel": "warning"
              },
              "dns": {
                "servers": ${connect.dns.toJsonArray()}
              },
              "inbounds": [
                {
                  "tag": "tun-in",
                  "port": 0,
                  "protocol": "tun",
                  "settings": {
                    "name": "alrinor0",
                    "MTU": 1280
                  }
                }
              ],
              "outbounds": [
                {
                  "tag": "proxy",
                  "protocol": "vless",
                  "settings": {
                    "vnext": [
                      {
                        "address": "${endpoint.host}",
                        "port": ${endpoint.port},
                        "users": [
                          {
                            "id": "${xray.uuid}",
                            "flow": "${xray.flow}",
                            "encryption": "none"
                          }
                        ]
                      }
                    ]
                  },
                  "streamSettings": {
                    "network": "${xray.network}",
                    "security": "${xray.security}",
                    "realitySettings": {
                      "serverName": "${xray.serverName}",
                      "fingerprint": "${xray.fingerprint}",
                      "publicKey": "${xray.publicKey}",
                      "shortId": "${xray.shortId}",
                      "spiderX": "${xray.spiderX}",
                      "show": false
                    },
                    "sockopt": {
                      "tcpMaxSeg": 1280
                    }
                  }
                },
                {
                  "tag": "direct",
                  "protocol": "freedom"
                }
              ],
              "routing": {
                "domainStrategy": "AsIs",
                "rules": ${routingRules(routingMode, directIps)}
              }
            }
        """.trimIndent()
    }

    /**
     * Returns the rules array. Only SMART mode with at least one direct IP adds a rule that sends
     * those IPs to the direct outbound. Any other mode, or SMART with an empty list, yields just
     * the catch-all that sends all tun-in traffic to proxy.
     */
    private fun routingRules(mode: RoutingMode, directIps: List<String>): String {
        val catchAll = """
            {
                    "type": "field",
                    "inboundTag": ["tun-in"],
                    "outboundTag": "proxy"
                  }
        """.trimIndent()
        // Rules are matched in order, so the direct rule must precede the catch-all, or the
        // catch-all would take that traffic.
        return if (mode == RoutingMode.SMART && directIps.isNotEmpty()) {
            val direct = """
                {
                        "type": "field",
                        "inboundTag": ["tun-in"],
                        "ip": ${directIps.toJsonArray()},
                        "outboundTag": "direct"
                      }
            """.trimIndent()
            """[
                  $direct,
                  $catchAll
                ]"""
        } else {
            """[
                  $catchAll
                ]"""
        }
    }

    /**
     * Quotes each element and joins them with ", ": listOf("a", "b") gives ["a", "b"], and an
     * empty list gives [].
     */
    private fun List<String>.toJsonArray(): String = joinToString(prefix = "[", postfix = "]") { value ->
        "\"$value\""
    }

    private data class Endpoint(
        val host: String,
        val port: Int,
    ) {
        companion object {
            fun parse(raw: String): Endpoint {
                val host: String
                val portText: String
                if (raw.startsWith("[")) {
                    val endIndex = raw.indexOf(']')
                    // Needs a closing bracket with a colon right after it; a missing bracket gives
                    // -1 and fails.
                    require(endIndex > 0 && endIndex + 1 < raw.length && raw[endIndex + 1] == ':') {
                        "Invalid endpoint: $raw"
                    }
                    host = raw.substring(1, endIndex)
                    portText = raw.substring(endIndex + 2)
                } else {
                    val separator = raw.lastIndexOf(':')
                    // separator > 0 needs a non-empty host, and separator < lastIndex needs a
                    // non-empty port; text with no colon gets -1 and fails.
                    require(separator > 0 && separator < raw.lastIndex) { "Invalid endpoint: $raw" }
                    host = raw.substring(0, separator)
                    portText = raw.substring(separator + 1)
                }
                // Port text that is not an integer throws NumberFormatException from toInt.
                return Endpoint(host = host, port = portText.toInt())
            }
        }
    }
}

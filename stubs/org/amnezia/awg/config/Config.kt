// Stand-in for AmneziaWG's org.amnezia.awg.config.Config: parses the wg-quick style INI text
// ([Interface] with the AmneziaWG junk/header fields, then [Peer] sections) and rejects malformed text.
package org.amnezia.awg.config

import org.amnezia.awg.crypto.Key
import java.io.InputStream
import java.net.Inet6Address
import java.net.InetAddress

/** A parsed config; every value was checked by its attribute's rule. The engine needs the peers' keys. */
class Config private constructor(internal val peerKeys: List<Key>) {
    companion object {
        private val INTERFACE_RULES: Map<String, (String) -> Unit> = mapOf(
            "privatekey" to ::checkKey,
            "address" to { v -> list(v).forEach(::checkCidr) },
            "dns" to { v -> list(v).forEach(::checkIp) },
            "listenport" to { v -> checkRange(v, 0, 65535) },
            "mtu" to { v -> checkRange(v, 576, 65535) },
            "excludedapplications" to ::checkApps,
            "includedapplications" to ::checkApps,
            "jc" to ::checkInt, "jmin" to ::checkInt, "jmax" to ::checkInt,
            "s1" to ::checkInt, "s2" to ::checkInt, "s3" to ::checkInt, "s4" to ::checkInt,
            "h1" to ::checkHeader, "h2" to ::checkHeader, "h3" to ::checkHeader, "h4" to ::checkHeader,
        )
        private val PEER_RULES: Map<String, (String) -> Unit> = mapOf(
            "publickey" to ::checkKey,
            "presharedkey" to ::checkKey,
            "endpoint" to ::checkEndpoint,
            "allowedips" to { v -> list(v).forEach(::checkCidr) },
            "persistentkeepalive" to { v -> checkRange(v, 0, 65535) },
        )

        /**
         * Throws IllegalArgumentException on a line outside a section, an unknown section or
         * attribute, a bad value, or a missing [Interface] PrivateKey or [Peer] PublicKey.
         */
        @JvmStatic
        fun parse(stream: InputStream): Config {
            var iface: MutableMap<String, String>? = null
            val peers = mutableListOf<MutableMap<String, String>>()
            var current: MutableMap<String, String>? = null
            var rules: Map<String, (String) -> Unit> = emptyMap()
            stream.bufferedReader().readLines().forEachIndexed { index, raw ->
                val line = raw.substringBefore('#').trim()
                if (line.isEmpty()) return@forEachIndexed
                val where = "line ${index + 1}"
                when {
                    line.equals("[Interface]", ignoreCase = true) -> {
                        require(iface == null) { "Second [Interface] section at $where." }
                        current = mutableMapOf<String, String>().also { iface = it }
                        rules = INTERFACE_RULES
                    }
                    line.equals("[Peer]", ignoreCase = true) -> {
                        current = mutableMapOf<String, String>().also { peers += it }
                        rules = PEER_RULES
                    }
                    line.startsWith("[") -> throw IllegalArgumentException("Unknown section $line at $where.")
                    else -> {
                        val section = requireNotNull(current) { "Attribute outside a section at $where." }
                        require('=' in line) { "Expected 'Key = Value' at $where." }
                        val name = line.substringBefore('=').trim().lowercase()
                        val value = line.substringAfter('=').trim()
                        val rule = requireNotNull(rules[name]) { "Unknown attribute '$name' at $where." }
                        runCatching { rule(value) }.onFailure {
                            // Every parse error in this stub surfaces as IllegalArgumentException,
                            // unlike the public parser, whose parse throws the checked
                            // BadConfigException naming the section, location and reason.
                            throw IllegalArgumentException("Bad value for '$name' at $where: ${it.message}", it)
                        }
                        section[name] = value
                    }
                }
            }
            val attributes = requireNotNull(iface) { "Missing [Interface] section." }
            require("privatekey" in attributes) { "[Interface] has no PrivateKey." }
            require(!("excludedapplications" in attributes && "includedapplications" in attributes)) {
                "ExcludedApplications and IncludedApplications cannot both be set."
            }
            // Only the peers' public keys survive parsing here, whereas the public Config also
            // keeps the parsed interface and peers and returns them through getInterface and
            // getPeers.
            return Config(peers.map { peer ->
                Key.fromBase64(requireNotNull(peer["publickey"]) { "[Peer] has no PublicKey." })
            })
        }

        private fun list(value: String): List<String> =
            value.split(',').map(String::trim).filter(String::isNotEmpty)

        private fun checkKey(value: String) {
            Key.fromBase64(value)
        }

        private fun checkInt(value: String) {
            value.toInt()
        }

        private fun checkRange(value: String, min: Int, max: Int) {
            require(value.toInt() in min..max) { "$value is outside $min..$max." }
        }

        /** Header magic values are unsigned 32-bit numbers. */
        private fun checkHeader(value: String) {
            require(value.toLong() in 0L..0xFFFF_FFFFL) { "$value is not an unsigned 32-bit value." }
        }

        private fun checkApps(value: String) {
            require(list(value).all { it.matches(Regex("[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)*")) }) {
                "Bad package name list."
            }
        }

        private fun checkCidr(value: String) {
            val address = checkIp(value.substringBefore('/'))
            if ('/' in value) {
                val bits = if (address is Inet6Address) 128 else 32
                checkRange(value.substringAfter('/'), 0, bits)
            }
        }

        /** Accepts numeric IPv4/IPv6 only, so no host name is ever looked up. */
        private fun checkIp(value: String): InetAddress {
            if (':' !in value) {
                val parts = value.split('.')
                val octets = parts.mapNotNull { part -> part.takeIf { it.all(Char::isDigit) }?.toIntOrNull() }
                require(parts.size == 4 && octets.size == 4 && octets.all { it <= 255 }) {
                    "'$value' is not an IP address."
                }
            }
            return InetAddress.getByName(value)
        }

        /** host:port, or [IPv6]:port. */
        private fun checkEndpoint(value: String) {
            val match = requireNotNull(Regex("""(\[([0-9A-Fa-f:.]+)]|[^:\[\]]+):(\d+)""").matchEntire(value)) {
                "'$value' is not host:port."
            }
            match.groupValues[2].takeIf(String::isNotEmpty)?.let(::checkIp)
            checkRange(match.groupValues[3], 1, 65535)
        }
    }
}

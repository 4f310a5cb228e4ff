/*
 * Client key pair as strings, filled with Base64 text by generateKeyPair.
 */
package app.alrinor.vpn.tunnel

data class TunnelKeyPair(
    val privateKey: String,
    val publicKey: String,
)

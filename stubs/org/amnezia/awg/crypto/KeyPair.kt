// Stand-in for AmneziaWG's org.amnezia.awg.crypto.KeyPair: a fresh X25519 key pair from the JDK,
// kept as raw 32-byte keys the way WireGuard writes them.
package org.amnezia.awg.crypto

import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.interfaces.XECPrivateKey
import java.security.interfaces.XECPublicKey

class KeyPair {
    val privateKey: Key
    val publicKey: Key

    init {
        val pair = KeyPairGenerator.getInstance("X25519").generateKeyPair()
        // The scalar is already little-endian raw bytes; u is a number written little-endian.
        privateKey = Key.fromBytes((pair.private as XECPrivateKey).scalar.get())
        publicKey = Key.fromBytes(littleEndian((pair.public as XECPublicKey).u))
    }

    private fun littleEndian(value: BigInteger): ByteArray {
        val bigEndian = value.toByteArray()
        return ByteArray(Key.LENGTH) { i -> bigEndian.getOrElse(bigEndian.size - 1 - i) { 0 } }
    }
}

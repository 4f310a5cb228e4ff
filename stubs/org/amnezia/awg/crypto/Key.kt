// Stand-in for AmneziaWG's org.amnezia.awg.crypto.Key (a raw 32-byte Curve25519 key).
package org.amnezia.awg.crypto

import java.util.Base64

/** Raw key bytes; equal when the bytes are equal. */
class Key private constructor(private val bytes: ByteArray) {
    fun toBase64(): String = Base64.getEncoder().encodeToString(bytes)

    override fun equals(other: Any?): Boolean = other is Key && bytes.contentEquals(other.bytes)

    override fun hashCode(): Int = bytes.contentHashCode()

    companion object {
        const val LENGTH = 32

        /** Throws IllegalArgumentException unless the text is Base64 of exactly 32 bytes. */
        @JvmStatic
        fun fromBase64(text: String): Key {
            val bytes = Base64.getDecoder().decode(text)
            require(bytes.size == LENGTH) { "Key must be $LENGTH bytes, got ${bytes.size}." }
            return Key(bytes)
        }

        internal fun fromBytes(bytes: ByteArray): Key {
            require(bytes.size == LENGTH) { "Key must be $LENGTH bytes, got ${bytes.size}." }
            return Key(bytes.copyOf())
        }
    }
}

/*
 * Keeps account, device and tunnel-session strings in private SharedPreferences, encrypting each
 * value with AES-GCM under one Android keystore key. Public methods map items to fixed preference
 * keys and go through writeString and readString, which fetch or create the key via
 * getOrCreateKey. Each write is its own apply, so a multi-field save is not atomic, and reads
 * yield null for missing or undecryptable values.
 */
package app.alrinor.vpn.storage

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

class SecureStore(context: Context) : SecureStoreContract {
    private val prefs = context.getSharedPreferences("alrinor_secure", Context.MODE_PRIVATE)

    /**
     * An unreadable stored ID also reads as null here, so it is replaced by a fresh random UUID
     * rather than reported.
     */
    override fun getOrCreateDeviceId(): String {
        val existing = readString(KEY_DEVICE_ID)
        if (existing != null) return existing
        val created = UUID.randomUUID().toString()
        writeString(KEY_DEVICE_ID, created)
        return created
    }

    override fun clearDeviceId() {
        prefs.edit().remove(KEY_DEVICE_ID).apply()
    }

    override fun saveTokens(accessToken: String, refreshToken: String, userId: String?) {
        writeString(KEY_ACCESS_TOKEN, accessToken)
        writeString(KEY_REFRESH_TOKEN, refreshToken)
        // A null or blank userId leaves any previously saved user ID in place.
        if (!userId.isNullOrBlank()) {
            writeString(KEY_USER_ID, userId)
        }
    }

    override fun saveSession(sessionId: String, protocol: String, privateKey: String?, expiresAt: String?) {
        writeString(KEY_SESSION_ID, sessionId)
        writeString(KEY_SESSION_PROTOCOL, protocol)
        // Null optional fields remove their keys so values from an earlier session cannot be read
        // back alongside this one.
        if (privateKey == null) {
            prefs.edit().remove(KEY_TUNNEL_PRIVATE_KEY).apply()
        } else {
            writeString(KEY_TUNNEL_PRIVATE_KEY, privateKey)
        }
        if (expiresAt == null) {
            prefs.edit().remove(KEY_SESSION_EXPIRES_AT).apply()
        } else {
            writeString(KEY_SESSION_EXPIRES_AT, expiresAt)
        }
    }

    /**
     * Also drops the saved tunnel config, which saveSession never writes, so ending a session
     * clears it too.
     */
    override fun clearSession() {
        prefs.edit()
            .remove(KEY_SESSION_ID)
            .remove(KEY_SESSION_PROTOCOL)
            .remove(KEY_TUNNEL_PRIVATE_KEY)
            .remove(KEY_SESSION_EXPIRES_AT)
            .remove(KEY_TUNNEL_CONFIG)
            .apply()
    }

    override fun clearTokens() {
        prefs.edit()
            .remove(KEY_ACCESS_TOKEN)
            .remove(KEY_REFRESH_TOKEN)
            .remove(KEY_USER_ID)
            .remove(KEY_EMAIL)
            .apply()
    }

    override fun saveEmail(email: String) {
        writeString(KEY_EMAIL, email)
    }

    override fun readEmail(): String? = readString(KEY_EMAIL)

    override fun clearEmail() {
        prefs.edit().remove(KEY_EMAIL).apply()
    }

    override fun readAccessToken(): String? = readString(KEY_ACCESS_TOKEN)

    override fun readRefreshToken(): String? = readString(KEY_REFRESH_TOKEN)

    override fun readUserId(): String? = readString(KEY_USER_ID)

    override fun readSessionId(): String? = readString(KEY_SESSION_ID)

    override fun readSessionProtocol(): String? = readString(KEY_SESSION_PROTOCOL)

    override fun readTunnelPrivateKey(): String? = readString(KEY_TUNNEL_PRIVATE_KEY)

    override fun readSessionExpiresAt(): String? = readString(KEY_SESSION_EXPIRES_AT)

    override fun saveTunnelConfig(configText: String) {
        writeString(KEY_TUNNEL_CONFIG, configText)
    }

    override fun readTunnelConfig(): String? = readString(KEY_TUNNEL_CONFIG)

    // Stored as "<Base64 IV>:<Base64 ciphertext>".
    private fun writeString(key: String, value: String) {
        // The key requires randomized encryption, so no IV is passed: the keystore picks a fresh
        // one per write and cipher.iv returns it for storage.
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey())
        val encrypted = cipher.doFinal(value.toByteArray(Charsets.UTF_8))
        val payload = encode(cipher.iv) + ":" + encode(encrypted)
        prefs.edit().putString(key, payload).apply()
    }

    /**
     * Missing entries, values without a colon, bad Base64, a missing or replaced key and a failed
     * GCM tag check all yield null instead of throwing.
     */
    private fun readString(key: String): String? {
        val value = prefs.getString(key, null) ?: return null
        // NO_WRAP Base64 contains no colon, so the first colon splits IV from ciphertext, e.g.
        // "AbC=:XyZ=" gives "AbC=" and "XyZ=".
        val parts = value.split(':', limit = 2)
        if (parts.size != 2) return null
        return runCatching {
            val iv = decode(parts[0])
            val encrypted = decode(parts[1])
            val cipher = Cipher.getInstance(TRANSFORMATION)
            // Decrypts with a 128-bit tag length, which must match the tag length the encrypting
            // cipher used; a mismatch makes doFinal throw and the read return null.
            cipher.init(
                Cipher.DECRYPT_MODE,
                getOrCreateKey(),
                GCMParameterSpec(128, iv),
            )
            String(cipher.doFinal(encrypted), Charsets.UTF_8)
        }.getOrNull()
    }

    /**
     * Reuses the entry under KEY_ALIAS and generates an AES-GCM key only when none exists, so
     * every stored value depends on that single key.
     */
    private fun getOrCreateKey(): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val existing = keyStore.getEntry(KEY_ALIAS, null) as? KeyStore.SecretKeyEntry
        if (existing != null) {
            return existing.secretKey
        }

        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        val spec = KeyGenParameterSpec.Builder(
            KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setRandomizedEncryptionRequired(true)
            .build()
        generator.init(spec)
        return generator.generateKey()
    }

    private fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    private fun decode(text: String): ByteArray = Base64.decode(text, Base64.NO_WRAP)

    private companion object {
        const val KEY_ALIAS = "alrinor_secure_store"
        // GCM with no padding; this mode and padding must match the block mode and padding set on
        // the key in getOrCreateKey.
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val KEY_DEVICE_ID = "device_id"
        const val KEY_ACCESS_TOKEN = "access_token"
        const val KEY_REFRESH_TOKEN = "refresh_token"
        const val KEY_USER_ID = "user_id"
        const val KEY_SESSION_ID = "session_id"
        const val KEY_SESSION_PROTOCOL = "session_protocol"
        const val KEY_TUNNEL_PRIVATE_KEY = "tunnel_private_key"
        const val KEY_SESSION_EXPIRES_AT = "session_expires_at"
        const val KEY_TUNNEL_CONFIG = "tunnel_config"
        const val KEY_EMAIL = "account_email"
    }
}

/*
 * Gives Robolectric tests a JCA provider registered as AndroidKeyStore, so app code that loads
 * that key store and generates AES keys from a KeyGenParameterSpec runs on the JVM. AesGenSpi
 * creates an ordinary AES key and, when the spec names an alias, files it in the shared keys map.
 * StoreSpi serves reads, lookups and deletes from that same map. Keys live only in memory for the
 * life of the process.
 */
package app.alrinor.vpn.testing

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/** Test-only JCA provider named "AndroidKeyStore" (Robolectric has none): in-memory secret keys. */
object FakeAndroidKeyStore {
    /**
     * Synchronized and insertion-ordered: aliases are listed in creation order, and concurrent
     * access goes through one lock.
     */
    val keys = Collections.synchronizedMap(LinkedHashMap<String, SecretKey>())

    fun install() {
        // If a provider with this name already exists it is kept and no fake is added, so repeated
        // install calls are harmless.
        if (Security.getProvider("AndroidKeyStore") != null) return
        Security.addProvider(object : Provider("AndroidKeyStore", "1.0", "fake AndroidKeyStore for tests") {
            init {
                // Registered by class name, because the JCA instantiates the SPI classes
                // reflectively.
                put("KeyStore.AndroidKeyStore", StoreSpi::class.java.name)
                put("KeyGenerator.AES", AesGenSpi::class.java.name)
            }
        })
    }

    class StoreSpi : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        /**
         * No creation date is stored, so any present alias reports the current time.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (alias in keys) Date() else null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        /**
         * Copies the aliases first, so the enumeration is unaffected by later changes to the map.
         */
        override fun engineAliases() = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = alias in keys
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = alias in keys
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? =
            keys[alias]?.let { KeyStore.SecretKeyEntry(it) }
    }

    class AesGenSpi : KeyGeneratorSpi() {
        private var alias: String? = null
        private var bits = 256
        override fun engineInit(random: SecureRandom?) {}
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            // Only a KeyGenParameterSpec is accepted, and any other spec throws
            // ClassCastException. A key size that is not positive keeps the 256-bit default.
            val spec = params as KeyGenParameterSpec
            alias = spec.keystoreAlias
            if (spec.keySize > 0) bits = spec.keySize
        }
        override fun engineInit(keysize: Int, random: SecureRandom?) { bits = keysize }
        override fun engineGenerateKey(): SecretKey {
            val key = javax.crypto.KeyGenerator.getInstance("AES").apply { init(bits) }.generateKey()
            // Without an alias, as after init by size alone, the key is returned but not stored.
            alias?.let { keys[it] = key }
            return key
        }
    }
}

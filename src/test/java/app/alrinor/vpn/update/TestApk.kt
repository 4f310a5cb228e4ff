/*
 * Builds a small signed APK for the update tests. keytool from the running JDK makes an EC key
 * pair and a self-signed certificate in a PKCS12 store under the given directory. A one-entry zip
 * holding a minimal manifest is then signed through the JarSigner API. The signed bytes come back
 * with hex SHA-256 digests of the whole file and of the certificate's encoding.
 */
package app.alrinor.vpn.update

import java.io.File
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import jdk.security.jarsigner.JarSigner

/**
 * A small APK with a v1 (JAR) signature made by a throwaway EC key and self-signed certificate
 * (the JDK's keytool), with the SHA-256 of the file and of the certificate.
 */
class TestApk private constructor(val bytes: ByteArray, val sha256: String, val certSha256: String) {
    companion object {
        fun build(dir: File): TestApk {
            val store = File(dir, "test-signer.p12")
            val pass = "test-pass"
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            // The child's merged output is read to the end before waitFor, so a full pipe buffer
            // cannot stall keytool. The validity of 2 days is enough for one test run.
            val rc = ProcessBuilder(
                keytool, "-genkeypair", "-keystore", store.path, "-storetype", "PKCS12", "-storepass", pass,
                "-alias", "test", "-keyalg", "EC", "-dname", "CN=Test Signer", "-validity", "2",
            ).redirectErrorStream(true).start().also { it.inputStream.readBytes() }.waitFor()
            check(rc == 0) { "keytool failed: $rc" }
            val ks = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, pass.toCharArray()) } }
            val cert = ks.getCertificate("test") as X509Certificate
            val unsigned = File(dir, "unsigned.zip")
            ZipOutputStream(unsigned.outputStream()).use { zip ->
                zip.putNextEntry(ZipEntry("AndroidManifest.xml"))
                // The manifest is plain XML text rather than compiled binary XML. Its versionCode
                // 18 matches the build the update tests announce for this APK.
                zip.write("<manifest package=\"app.alrinor.vpn\" android:versionCode=\"18\"/>".toByteArray())
                zip.closeEntry()
            }
            val signed = File(dir, "signed.apk")
            val signer = JarSigner.Builder(
                ks.getKey("test", pass.toCharArray()) as PrivateKey,
                CertificateFactory.getInstance("X.509").generateCertPath(listOf(cert)),
            ).build()
            // JarSigner reads the entries of the unsigned zip and writes a new archive, with the
            // signature entries added, to the output stream.
            ZipFile(unsigned).use { zip -> signed.outputStream().use { signer.sign(zip, it) } }
            val bytes = signed.readBytes()
            // certSha256 hashes the certificate's DER encoding. UpdateFlowTest passes this value
            // to the server as signingCertSha256.
            return TestApk(bytes, sha256(bytes), sha256(cert.encoded))
        }

        /**
         * Lowercase hex with two digits per byte, so a SHA-256 digest gives 64 characters.
         */
        private fun sha256(b: ByteArray) =
            MessageDigest.getInstance("SHA-256").digest(b).joinToString("") { "%02x".format(it) }
    }
}

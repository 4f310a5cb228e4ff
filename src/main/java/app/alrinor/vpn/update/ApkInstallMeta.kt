package app.alrinor.vpn.update

/**
 * Version, location and checksums of one APK to install.
 */
data class ApkInstallMeta(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val apkSha256: String,
    val signingCertSha256: String,
)

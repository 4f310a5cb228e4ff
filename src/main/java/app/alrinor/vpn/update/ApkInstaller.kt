package app.alrinor.vpn.update

/**
 * Downloads and installs app updates.
 */
interface ApkInstaller {
    /** Whether this build can install updates itself. */
    val isSelfInstallSupported: Boolean

    /** Whether the permission to install packages is currently granted. */
    val isInstallPermissionGranted: Boolean

    /**
     * Downloads and installs the APK described by [meta], reporting download
     * progress through [onProgress].
     */
    suspend fun downloadAndInstall(
        meta: ApkInstallMeta,
        onProgress: (Float) -> Unit,
    ): InstallOutcome
}

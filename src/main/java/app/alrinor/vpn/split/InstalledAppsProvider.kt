package app.alrinor.vpn.split

/**
 * Source of installed packages for the per-app split picker.
 */
interface InstalledAppsProvider {
    /** Launchable apps, offline, sorted by label. Excludes this app itself. */
    suspend fun launchableApps(): List<InstalledApp>

    /** The subset of [packages] that are still installed on this device. */
    suspend fun retainInstalled(packages: Set<String>): Set<String>
}

/*
 * Lists launchable apps for the split picker by querying launcher activities through
 * PackageManager, and checks which saved packages are still installed. Both methods use the
 * application context captured at construction.
 */
package app.alrinor.vpn.split

import android.content.Context
import android.content.Intent

/**
 * PackageManager-backed [InstalledAppsProvider].
 */
class PackageManagerAppsProvider(context: Context) : InstalledAppsProvider {
    private val appContext = context.applicationContext
    private val ownPackage = appContext.packageName

    override suspend fun launchableApps(): List<InstalledApp> {
        val pm = appContext.packageManager

        // Several launcher activities can share one package, so repeated names collapse to one
        // entry after this app is dropped.
        return pm.queryIntentActivities(launcherIntent(), 0)
            .asSequence()
            .map { it.activityInfo.packageName }
            .filter { it != ownPackage }
            .distinct()
            .map { pkg ->
                val label = runCatching {
                    // If the label lookup throws, the package name is used as the label.
                    val info = pm.getApplicationInfo(pkg, 0)
                    pm.getApplicationLabel(info).toString()
                }.getOrDefault(pkg)
                InstalledApp(packageName = pkg, label = label)
            }
            .sortedBy { it.label.lowercase() }
            .toList()
    }

    override suspend fun retainInstalled(packages: Set<String>): Set<String> {
        if (packages.isEmpty()) return emptySet()
        val pm = appContext.packageManager
        // A package is kept only if getApplicationInfo returns without throwing.
        return packages.filterTo(mutableSetOf()) { pkg ->
            runCatching { pm.getApplicationInfo(pkg, 0) }.isSuccess
        }
    }

    private fun launcherIntent(): Intent =
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
}

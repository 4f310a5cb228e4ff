/*
 * Returns launchable installed apps straight from the dependency, unfiltered here.
 */
package app.alrinor.vpn.ui

import app.alrinor.vpn.split.InstalledApp

internal suspend fun MainViewModel.fetchInstalledApps(): List<InstalledApp> =
    dependencies.installedApps.launchableApps()

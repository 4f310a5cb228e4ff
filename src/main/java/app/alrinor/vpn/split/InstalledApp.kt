package app.alrinor.vpn.split

/** A launchable app shown in the per-app picker. */
data class InstalledApp(
    val packageName: String,
    val label: String,
)

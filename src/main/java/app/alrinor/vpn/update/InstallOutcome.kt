package app.alrinor.vpn.update

/**
 * Result of starting an install attempt.
 */
sealed interface InstallOutcome {
    /** The install was started. */
    data object Started : InstallOutcome

    /** The user has to grant the install permission first. */
    data object NeedsInstallPermission : InstallOutcome

    /** The install attempt failed. */
    data class Failed(val reason: String) : InstallOutcome
}

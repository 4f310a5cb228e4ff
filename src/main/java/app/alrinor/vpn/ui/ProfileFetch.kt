/*
 * Refreshes the profile via the auth repository; errors other than cancellation become
 * Result.failure.
 */
package app.alrinor.vpn.ui

import app.alrinor.vpn.auth.UserProfile
import kotlinx.coroutines.CancellationException

internal suspend fun MainViewModel.fetchProfile(): Result<UserProfile?> =
    runCatching { dependencies.authRepository.refreshProfile() }.onFailure { if (it is CancellationException) throw it }

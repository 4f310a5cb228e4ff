/*
 * Returns the user id from ensureAuthenticated; exceptions propagate to the caller.
 */
package app.alrinor.vpn.ui

internal suspend fun MainViewModel.fetchUserId(): String = dependencies.authRepository.ensureAuthenticated()

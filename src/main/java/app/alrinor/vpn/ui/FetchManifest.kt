/*
 * Fetches the app manifest through the update repository, and runUpdateCheck calls it on the IO
 * dispatcher.
 */
package app.alrinor.vpn.ui

import app.alrinor.vpn.update.AppManifest

internal suspend fun MainViewModel.fetchManifest(): AppManifest =
    dependencies.updateRepository.checkForUpdate()

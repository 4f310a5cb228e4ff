package app.alrinor.vpn.ui

import app.alrinor.vpn.update.InstallOutcome
import app.alrinor.vpn.update.UpdateStatus
import kotlinx.coroutines.flow.update

/**
 * Download + install for a self-install build. Forwards download progress into [UiState.update]
 * and returns the installer's [InstallOutcome].
 */
internal suspend fun MainViewModel.startUpdateOutcome(available: UpdateStatus.Available): InstallOutcome =
    dependencies.apkInstaller.downloadAndInstall(
        (available as UpdateStatus.SelfInstall).meta,
        { p -> _state.update { it.copy(update = it.update?.copy(progress = p)) } },
    )

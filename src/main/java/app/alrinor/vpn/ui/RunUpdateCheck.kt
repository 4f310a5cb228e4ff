package app.alrinor.vpn.ui

import app.alrinor.vpn.BuildConfig
import app.alrinor.vpn.update.UpdateStatus
import app.alrinor.vpn.update.resolveLocaleMessage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal suspend fun MainViewModel.runUpdateCheck(force: Boolean) {
    // Only forced checks show the spinner; the finally block always clears it.
    if (force) _state.update { it.copy(checkingUpdate = true) }
    try {
        val now = System.currentTimeMillis()
        if (!force) {
            // Six hours (6 * 60 * 60_000 ms); debug builds are never throttled.
            val throttleMs = if (BuildConfig.DEBUG) 0L else 6 * 60 * 60_000L
            val last = dependencies.preferences.lastUpdateCheckAt.first() ?: 0L
            // Skip only while nothing is shown; a visible update or maintenance card is refreshed
            // despite the throttle.
            if (now - last < throttleMs &&
                _state.value.update == null &&
                _state.value.maintenance == null
            ) return
        }

        // The timestamp is saved only after a successful fetch, so a failure retries next time.
        val manifest =
            withContext(dispatchers.io) { fetchManifest() }
        // Remember when we actually asked (success path) so normal background
        // checks are throttled; a forced/manual check still always runs above.
        dependencies.preferences.setLastUpdateCheckAt(now)

        val maintenance = manifest.maintenance
        val maintenanceUi = if (maintenance.isActive) {
            MaintenanceUiState(
                maintenance.blockConnect,
                resolveLocaleMessage(maintenance),
                maintenance.eta,
                maintenance.infoUrl,
            )
        } else {
            null
        }

        val status = manifest.update
        val existing = _state.value.update
        val updateUi = if (existing != null && existing.installing) {
            // A download/install is already in progress — keep the current card
            // instead of replacing it.
            _state.value.update
        } else if (status is UpdateStatus.Available) {
            val skipped = dependencies.preferences.skippedUpdateVersionCode.first()
            // A forced check always shows the card even if this build was skipped.
            // The auto-check respects the skip; a forced build cannot be skipped (status.forced).
            if (!force && !status.forced && status.versionCode == skipped) {
                null
            } else {
                UpdateUiState(status)
            }
        } else {
            null
        }

        // Both cards are written together with updateChecked = true, so each check replaces them at
        // once.
        _state.update { it.copy(update = updateUi, maintenance = maintenanceUi, updateChecked = true) }
    } catch (e: CancellationException) {
        throw e
    } catch (_: Throwable) {
        // Other errors are swallowed; the current state is kept.
    } finally {
        _state.update { it.copy(checkingUpdate = false) }
    }
}

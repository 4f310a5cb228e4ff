package app.alrinor.vpn.ui

import androidx.annotation.StringRes
import app.alrinor.vpn.update.UpdateStatus

/**
 * UI model of the update flow.
 */
data class UpdateUiState(
    val available: UpdateStatus.Available,
    val installing: Boolean = false,
    val progress: Float = 0f,
    @get:StringRes val errorRes: Int? = null,
    /** The user has to grant the "install unknown apps" permission before installing. */
    val needsInstallPermission: Boolean = false,
)

package app.alrinor.vpn.ui

/** Maintenance notice shown in the UI. */
data class MaintenanceUiState(val blocking: Boolean, val message: String?, val eta: String?, val infoUrl: String?)

/*
 * Pairs the update status with maintenance info in one value.
 */
package app.alrinor.vpn.update

data class AppManifest(
    val update: UpdateStatus,
    val maintenance: MaintenanceInfo,
)

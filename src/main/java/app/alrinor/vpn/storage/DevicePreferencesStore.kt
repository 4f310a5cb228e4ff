/*
 * Describes device settings that callers observe as Flows and change through matching suspend
 * setters, so each setter's effect is expected to appear in its paired Flow.
 */
package app.alrinor.vpn.storage

import app.alrinor.vpn.split.SplitTunnelMode
import app.alrinor.vpn.tunnel.RoutingMode
import kotlinx.coroutines.flow.Flow

interface DevicePreferencesStore {
    val selectedServerId: Flow<String?>
    val routingMode: Flow<RoutingMode>
    val splitMode: Flow<SplitTunnelMode>
    val splitPackages: Flow<Set<String>>
    val lastUpdateCheckAt: Flow<Long?>
    val skippedUpdateVersionCode: Flow<Int?>

    /**
     * Takes a nullable id, so the selection can be cleared as well as set.
     */
    suspend fun setSelectedServerId(serverId: String?)
    suspend fun setRoutingMode(mode: RoutingMode)
    suspend fun setSplitMode(mode: SplitTunnelMode)
    suspend fun setSplitPackages(packages: Set<String>)
    suspend fun setLastUpdateCheckAt(epochMillis: Long)
    suspend fun setSkippedUpdateVersionCode(versionCode: Int)
}

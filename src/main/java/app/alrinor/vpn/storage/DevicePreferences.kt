/*
 * Stores the device's VPN settings (selected server, routing mode, split-tunnel mode and package
 * set) and update-check bookkeeping in one Preferences DataStore. Each property is a Flow mapped
 * from the shared data stream, and each setter writes a single key through edit. Values written by
 * a setter show up in the matching Flow once the edit commits.
 */
package app.alrinor.vpn.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.alrinor.vpn.split.SplitTunnelMode
import app.alrinor.vpn.tunnel.RoutingMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The delegate keeps one DataStore per process for the "alrinor" file, and every read and write
 * here goes through it; opening a second DataStore on the same file would fail.
 */
val Context.alriNorDataStore: DataStore<Preferences> by preferencesDataStore(name = "alrinor")

class DevicePreferences(
    private val context: Context
) : DevicePreferencesStore {
    // Each Flow maps the whole preferences snapshot, so it re-emits whenever any key changes, even
    // if its own value did not.
    override val selectedServerId: Flow<String?> =
        context.alriNorDataStore.data.map { preferences -> preferences[SELECTED_SERVER_ID] }

    // A missing key reaches fromTag as null, and that method decides the resulting mode.
    override val routingMode: Flow<RoutingMode> =
        context.alriNorDataStore.data.map { preferences ->
            RoutingMode.fromTag(preferences[ROUTING_MODE])
        }

    override val splitMode: Flow<SplitTunnelMode> =
        context.alriNorDataStore.data.map { preferences ->
            SplitTunnelMode.fromStorage(preferences[SPLIT_MODE])
        }

    override val splitPackages: Flow<Set<String>> =
        context.alriNorDataStore.data.map { preferences ->
            preferences[SPLIT_PACKAGES].orEmpty()
        }

    // Reads 0L until a check time has been written.
    override val lastUpdateCheckAt: Flow<Long> =
        context.alriNorDataStore.data.map { preferences ->
            preferences[LAST_UPDATE_CHECK_AT] ?: 0L
        }

    // Reads 0 until a version code has been written.
    override val skippedUpdateVersionCode: Flow<Int> =
        context.alriNorDataStore.data.map { preferences ->
            preferences[SKIPPED_UPDATE_VERSION_CODE] ?: 0
        }

    override suspend fun setSelectedServerId(serverId: String?) {
        // edit runs as an atomic read-modify-write and suspends until committed; passing null
        // removes the key, so selectedServerId then emits null.
        context.alriNorDataStore.edit { preferences ->
            if (serverId == null) preferences.remove(SELECTED_SERVER_ID) else preferences[SELECTED_SERVER_ID] = serverId
        }
    }

    override suspend fun setRoutingMode(mode: RoutingMode) {
        context.alriNorDataStore.edit { preferences ->
            preferences[ROUTING_MODE] = mode.tag
        }
    }

    override suspend fun setSplitMode(mode: SplitTunnelMode) {
        context.alriNorDataStore.edit { preferences ->
            preferences[SPLIT_MODE] = mode.storageValue
        }
    }

    override suspend fun setSplitPackages(packages: Set<String>) {
        // Replaces the whole stored set, so callers must pass every package, not just the ones
        // being added or removed.
        context.alriNorDataStore.edit { preferences ->
            preferences[SPLIT_PACKAGES] = packages
        }
    }

    override suspend fun setLastUpdateCheckAt(epochMillis: Long) {
        context.alriNorDataStore.edit { preferences ->
            preferences[LAST_UPDATE_CHECK_AT] = epochMillis
        }
    }

    override suspend fun setSkippedUpdateVersionCode(versionCode: Int) {
        context.alriNorDataStore.edit { preferences ->
            preferences[SKIPPED_UPDATE_VERSION_CODE] = versionCode
        }
    }

    // These string names are the on-disk keys, and renaming one leaves values saved under the old
    // name unread.
    private companion object {
        val SELECTED_SERVER_ID = stringPreferencesKey("selected_server_id")
        val ROUTING_MODE = stringPreferencesKey("routing_mode")
        val SPLIT_MODE = stringPreferencesKey("split_mode")
        val SPLIT_PACKAGES = stringSetPreferencesKey("split_packages")
        val LAST_UPDATE_CHECK_AT = longPreferencesKey("last_update_check_at")
        val SKIPPED_UPDATE_VERSION_CODE = intPreferencesKey("skipped_update_version_code")
    }
}

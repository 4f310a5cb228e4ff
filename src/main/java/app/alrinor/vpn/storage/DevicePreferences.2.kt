package app.alrinor.vpn.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate, so this file is opened by only one DataStore instance in the process.
 */
val Context.alriNorDataStore: DataStore<Preferences> by preferencesDataStore(name = "alrinor")

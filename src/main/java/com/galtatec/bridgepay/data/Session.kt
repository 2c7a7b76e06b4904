/*
 * Stores the login session and user preferences in one Preferences DataStore, keyed by the fields
 * below. Each getter reads the current snapshot with first() and falls back to a default when its
 * key is absent. Each setter writes one key in its own edit. save() writes the login fields
 * together, while clear() removes only the token, so the other values stay.
 */
package com.galtatec.bridgepay.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import java.util.UUID

/**
 * The delegate gives one store per process for this name, so every Session instance reads and
 * writes the same data.
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "session")

class Session(private val context: Context) {
    private val kToken = stringPreferencesKey("token")
    private val kMsisdn = stringPreferencesKey("msisdn")
    private val kName = stringPreferencesKey("name")
    internal val kDevice = stringPreferencesKey("device_id")
    private val kTheme = stringPreferencesKey("theme_mode")
    private val kBiometric = booleanPreferencesKey("biometric")
    private val kNotify = booleanPreferencesKey("notifications")
    private val kHideBalance = booleanPreferencesKey("hide_balance")
    private val kAutoLock = intPreferencesKey("auto_lock_seconds")
    private val kRecentSearch = stringPreferencesKey("recent_searches") // newline separated

    suspend fun token(): String? = context.dataStore.data.first()[kToken]
    suspend fun msisdn(): String? = context.dataStore.data.first()[kMsisdn]
    suspend fun name(): String? = context.dataStore.data.first()[kName]
    // Defaults are only returned, never written, so an unset key stays absent until its setter
    // runs.
    suspend fun themeMode(): String = context.dataStore.data.first()[kTheme] ?: "system"
    suspend fun biometric(): Boolean = context.dataStore.data.first()[kBiometric] ?: false
    suspend fun notifications(): Boolean = context.dataStore.data.first()[kNotify] ?: true
    suspend fun hideBalance(): Boolean = context.dataStore.data.first()[kHideBalance] ?: false
    suspend fun autoLockSeconds(): Int = context.dataStore.data.first()[kAutoLock] ?: 300
    // Blank lines are dropped, so a stored value of "a\n\nb" reads back as ["a", "b"].
    suspend fun recentSearches(): List<String> =
        context.dataStore.data.first()[kRecentSearch]?.split("\n")?.filter { s -> !s.isBlank() } ?: emptyList()

    suspend fun setThemeMode(v: String) { context.dataStore.edit { it[kTheme] = v } }
    suspend fun setBiometric(v: Boolean) { context.dataStore.edit { it[kBiometric] = v } }
    suspend fun setNotifications(v: Boolean) { context.dataStore.edit { it[kNotify] = v } }
    suspend fun setHideBalance(v: Boolean) { context.dataStore.edit { it[kHideBalance] = v } }
    suspend fun setAutoLockSeconds(v: Int) { context.dataStore.edit { it[kAutoLock] = v } }
    // An empty list is stored as an empty string, which reads back as an empty list.
    suspend fun setRecentSearches(list: List<String>) { context.dataStore.edit { it[kRecentSearch] = list.joinToString("\n") } }

    suspend fun deviceId(): String {
        val cur = context.dataStore.data.first()[kDevice]
        if (cur != null) return cur
        // First call: generate and persist a random id
        val id = UUID.randomUUID().toString()
        // The id persists across clear(), since clear() does not touch this key.
        context.dataStore.edit { it[kDevice] = id }
        return id
    }

    suspend fun save(token: String, msisdn: String, name: String) {
        // A single edit commits all three values together.
        context.dataStore.edit {
            it[kToken] = token; it[kMsisdn] = msisdn; it[kName] = name
        }
    }

    suspend fun clear() {
        // After this, token() returns null, but msisdn(), name() and all settings keep their
        // stored values.
        context.dataStore.edit { it.remove(kToken) }
    }
}

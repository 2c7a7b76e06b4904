package com.galtatec.bridgepay.data

import androidx.datastore.preferences.core.MutablePreferences

// Writes the device id into the session's preferences.
internal class DeviceIdEdit(
    private val session: Session,
    private val id: String
) : suspend (MutablePreferences) -> Unit {
    /**
     * Runs inside a preferences edit; each call overwrites any earlier device id stored under
     * session.kDevice.
     */
    override suspend fun invoke(preferences: MutablePreferences) {
        // An empty id is still stored as given, since nothing here checks it.
        preferences[session.kDevice] = id
    }
}

/*
 * Persists a single capture session, a package name plus start time, in preferences so it survives
 * process restarts. start overwrites any earlier session, active reads it back and drops stale
 * entries, and clear wipes both keys.
 */
package com.miratra.mdm.firewall.data

import com.miratra.mdm.data.local.PreferencesManager
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FirewallCaptureSessionStore @Inject constructor(
    private val preferences: PreferencesManager
) {
    data class Session(val packageName: String, val startedAt: Long)

    fun start(packageName: String, startedAt: Long): Session {
        preferences.saveString(KEY_PACKAGE, packageName)
        preferences.saveLong(KEY_STARTED_AT, startedAt)
        return Session(packageName, startedAt)
    }

    fun active(now: Long = System.currentTimeMillis()): Session? {
        // A missing or blank package name means no session exists.
        val packageName = preferences.loadString(KEY_PACKAGE, null)?.takeIf { it.isNotBlank() } ?: return null
        val startedAt = preferences.loadLong(KEY_STARTED_AT, 0L)
        // Expired or future-dated sessions are discarded.
        if (startedAt <= 0L || now - startedAt > MAX_SESSION_MILLIS || now < startedAt) {
            clear()
            return null
        }
        return Session(packageName, startedAt)
    }

    fun clear() {
        preferences.saveString(KEY_PACKAGE, null)
        preferences.saveLong(KEY_STARTED_AT, 0L)
    }

    private companion object {
        const val KEY_PACKAGE = "firewall_capture_package"
        const val KEY_STARTED_AT = "firewall_capture_started_at"
        const val MAX_SESSION_MILLIS = 2 * 60 * 60 * 1_000L
    }
}

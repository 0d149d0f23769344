/*
 * Persists the account gate's recovery state in private shared preferences and reads it back as an
 * AccountGateRecoverySnapshot. markInProgress drops any earlier remaining list, markIncomplete
 * records the packages still disabled, and clear wipes every key so snapshot falls back to IDLE
 * defaults. All methods are synchronized on the one instance and write with commit, so each change
 * is stored before the call returns.
 */
package com.miratra.mdm.provisioning.adb

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Durable record of the account gate's progress, kept in shared preferences so
 * that packages left disabled can still be found after the app or device dies.
 */
@Singleton
class AccountGateRecoveryStore @Inject constructor(
    @ApplicationContext context: Context
) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    @Synchronized
    fun snapshot(): AccountGateRecoverySnapshot {
        // A stored name that matches no constant makes valueOf throw; runCatching turns that into
        // IDLE.
        val status = runCatching {
            AccountGateRecoveryStatus.valueOf(preferences.getString(KEY_STATUS, AccountGateRecoveryStatus.IDLE.name).orEmpty())
        }.getOrDefault(AccountGateRecoveryStatus.IDLE)
        val transport = preferences.getString(KEY_TRANSPORT, null)?.let {
            runCatching { AccountGateTransport.valueOf(it) }.getOrNull()
        }
        // NO_PORT and any out-of-range value become null, so a stored -1 reads back as port =
        // null.
        val port = preferences.getInt(KEY_PORT, NO_PORT).takeIf { it in 1..65_535 }
        // Names failing the package pattern are dropped, and sorting gives a stable order because
        // a string set has none.
        val remaining = preferences.getStringSet(KEY_REMAINING, emptySet()).orEmpty()
            .filter { PACKAGE_NAME_PATTERN.matches(it) }
            .sorted()
        return AccountGateRecoverySnapshot(
            status = status,
            transport = transport,
            port = port,
            remainingDisabled = remaining,
            updatedAtMillis = preferences.getLong(KEY_UPDATED_AT, 0L)
        )
    }

    @Synchronized
    fun markInProgress(transport: AccountGateTransport, port: Int?) {
        // Ports outside 1..65535 throw IllegalArgumentException before anything is written.
        require(port == null || port in 1..65_535)
        preferences.edit()
            .putString(KEY_STATUS, AccountGateRecoveryStatus.IN_PROGRESS.name)
            .putString(KEY_TRANSPORT, transport.name)
            .putInt(KEY_PORT, port ?: NO_PORT)
            .remove(KEY_REMAINING)
            .putLong(KEY_UPDATED_AT, System.currentTimeMillis())
            .commit()
    }

    @Synchronized
    fun markIncomplete(
        transport: AccountGateTransport,
        port: Int?,
        remainingDisabled: List<String>
    ) {
        require(port == null || port in 1..65_535)
        preferences.edit()
            .putString(KEY_STATUS, AccountGateRecoveryStatus.INCOMPLETE.name)
            .putString(KEY_TRANSPORT, transport.name)
            .putInt(KEY_PORT, port ?: NO_PORT)
            .putStringSet(
                KEY_REMAINING,
                remainingDisabled.filter { PACKAGE_NAME_PATTERN.matches(it) }.toSet()
            )
            .putLong(KEY_UPDATED_AT, System.currentTimeMillis())
            .commit()
    }

    @Synchronized
    fun clear() {
        preferences.edit().clear().commit()
    }

    companion object {
        private const val PREFERENCES_NAME = "account_gate_recovery"
        private const val KEY_STATUS = "status"
        private const val KEY_TRANSPORT = "transport"
        private const val KEY_PORT = "port"
        private const val KEY_REMAINING = "remaining"
        private const val KEY_UPDATED_AT = "updated_at"
        private const val NO_PORT = -1
        const val STALE_IN_PROGRESS_MILLIS = 45_000L
        /**
         * Needs at least two dot-separated runs of letters, digits or underscores, so
         * "com.example" matches but "example" does not.
         */
        private val PACKAGE_NAME_PATTERN = Regex("[A-Za-z0-9_]+(?:\\.[A-Za-z0-9_]+)+")
    }
}

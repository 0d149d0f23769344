/*
 * Keeps the incoming-call blocking flag in two SharedPreferences copies: credential-protected
 * storage and, from API 24, device-protected storage. set writes both copies. isBlocking reads the
 * credential copy when the user is unlocked and otherwise falls back to the device copy, so the
 * flag can still be read before first unlock. A store that cannot be opened is skipped, and a
 * missing value reads as false.
 */
package com.miratra.mdm.features.calls

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.UserManager

object IncomingCallBlockState {
    private const val PREFS_NAME = "secure_guard_prefs"
    const val KEY = "block_incoming_calls"

    fun set(context: Context, blocking: Boolean) {
        credentialPreferences(context)?.edit()?.putBoolean(KEY, blocking)?.apply()
        devicePreferences(context)?.edit()?.putBoolean(KEY, blocking)?.apply()
    }

    fun isBlocking(context: Context): Boolean {
        if (isUserUnlocked(context)) {
            credentialPreferences(context)
                ?.let { return it.getBoolean(KEY, false) }
        }
        return devicePreferences(context)?.getBoolean(KEY, false) ?: false
    }

    private fun isUserUnlocked(context: Context): Boolean {
        // Below API 24 there is no locked state to tell apart, so credential storage is taken as
        // readable; a missing service or a thrown exception also counts as unlocked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return true
        val userManager = context.getSystemService(UserManager::class.java) ?: return true
        return runCatching { userManager.isUserUnlocked }.getOrDefault(true)
    }

    private fun credentialPreferences(context: Context): SharedPreferences? =
        runCatching { context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }.getOrNull()

    private fun devicePreferences(context: Context): SharedPreferences? {
        // createDeviceProtectedStorageContext exists only from API 24, so older releases keep only
        // the credential copy.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return null
        return runCatching {
            context.createDeviceProtectedStorageContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        }.getOrNull()
    }
}

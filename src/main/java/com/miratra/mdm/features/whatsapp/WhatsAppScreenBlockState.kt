package com.miratra.mdm.features.whatsapp

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

/**
 * Preference-backed state for WhatsApp Status / Channels screen blocking, plus the health
 * bookkeeping and accessibility-service checks used by the [WhatsAppScreenBlockService].
 */
object WhatsAppScreenBlockState {
    private const val PREFS_NAME = "secure_guard_prefs"

    const val KEY_BLOCK_STATUS = "block_whatsapp_status"
    const val KEY_BLOCK_CHANNELS = "block_whatsapp_channels"

    const val KEY_FAIL_CLOSED = "whatsapp_screen_block_fail_closed"

    const val KEY_GUARD_SUSPENDED = "whatsapp_screen_block_guard_suspended"

    /** Internal: set by [markUnrecognized], cleared by [resetHealth]. */
    private const val KEY_UNRECOGNIZED = "whatsapp_screen_block_unrecognized"

    /**
     * Internal: the [installedVersionSignature] recorded when [KEY_UNRECOGNIZED] was set.
     * `Long.MIN_VALUE` = unrecorded.
     */
    private const val KEY_UNRECOGNIZED_VERSION = "whatsapp_screen_block_unrecognized_version"

    /** Internal: count of missed sessions; compared by callers against [MISSED_SESSIONS_LIMIT]. */
    private const val KEY_MISSED_SESSIONS = "whatsapp_screen_block_missed_sessions"

    const val MISSED_SESSIONS_LIMIT = 5

    /** The WhatsApp packages this feature applies to: the regular app and the Business app. */
    val PACKAGE_NAMES: List<String> = listOf("com.whatsapp", "com.whatsapp.w4b")

    fun isStatusBlocked(context: Context): Boolean =
        prefs(context)?.getBoolean(KEY_BLOCK_STATUS, false) ?: false

    fun isChannelsBlocked(context: Context): Boolean =
        prefs(context)?.getBoolean(KEY_BLOCK_CHANNELS, false) ?: false

    fun isAnyBlockOn(context: Context): Boolean =
        isStatusBlocked(context) || isChannelsBlocked(context)
    fun isFailClosed(context: Context): Boolean =
        prefs(context)?.getBoolean(KEY_FAIL_CLOSED, false) ?: false

    fun setFlag(context: Context, key: String, value: Boolean) {
        prefs(context)?.edit()?.putBoolean(key, value)?.apply()
    }

    fun isUnrecognized(context: Context): Boolean =
        prefs(context)?.getBoolean(KEY_UNRECOGNIZED, false) ?: false

    /**
     * Marks the installed WhatsApp as unrecognized, recording its [installedVersionSignature]
     * so a later version change can be detected.
     */
    fun markUnrecognized(context: Context) {
        prefs(context)?.edit()
            ?.putBoolean(KEY_UNRECOGNIZED, true)
            ?.putLong(KEY_UNRECOGNIZED_VERSION, installedVersionSignature(context))
            ?.apply()
    }

    /** Clears the unrecognized flag and its recorded version, and resets the missed-session count. */
    fun resetHealth(context: Context) {
        prefs(context)?.edit()
            ?.remove(KEY_UNRECOGNIZED)
            ?.remove(KEY_UNRECOGNIZED_VERSION)
            ?.putInt(KEY_MISSED_SESSIONS, 0)
            ?.apply()
    }

    /**
     * Returns true if a [KEY_UNRECOGNIZED] flag was cleared because the installed WhatsApp
     * version signature differs from the recorded one. Only health keys are reset; the
     * Status/Channels block flags are kept.
     */
    fun clearUnrecognizedIfWhatsAppChanged(context: Context): Boolean {
        val p = prefs(context) ?: return false
        if (!p.getBoolean(KEY_UNRECOGNIZED, false)) return false
        val recorded = p.getLong(KEY_UNRECOGNIZED_VERSION, Long.MIN_VALUE)
        if (recorded == installedVersionSignature(context)) return false // same WhatsApp → keep the flag
        resetHealth(context)
        return true
    }

    fun missedSessions(context: Context): Int =
        prefs(context)?.getInt(KEY_MISSED_SESSIONS, 0) ?: 0

    fun setMissedSessions(context: Context, count: Int) {
        prefs(context)?.edit()?.putInt(KEY_MISSED_SESSIONS, count)?.apply()
    }
    fun guardSuspended(context: Context): Set<String> =
        prefs(context)?.getStringSet(KEY_GUARD_SUSPENDED, emptySet())?.toSet() ?: emptySet()

    fun setGuardSuspended(context: Context, packages: Set<String>) {
        prefs(context)?.edit()?.putStringSet(KEY_GUARD_SUSPENDED, packages)?.apply()
    }
    fun installedPackages(context: Context): Set<String> {
        return PACKAGE_NAMES.filterTo(mutableSetOf()) { pkg ->
            runCatching { context.packageManager.getApplicationInfo(pkg, 0) }.isSuccess
        }
    }

    /** Signature of the installed WhatsApp version codes; -1 stands in for a missing app. */
    fun installedVersionSignature(context: Context): Long {
        var sig = 17L
        for (pkg in PACKAGE_NAMES) {
            val code = runCatching {
                val info = context.packageManager.getPackageInfo(pkg, 0)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode
                else @Suppress("DEPRECATION") info.versionCode.toLong()
            }.getOrElse { -1L }
            sig = sig * 31 + code
        }
        return sig
    }

    /** Component name of [WhatsAppScreenBlockService] in this app. */
    fun serviceComponent(context: Context): ComponentName =
        ComponentName(context, WhatsAppScreenBlockService::class.java)

    /**
     * True when accessibility is on and this app's service component is in the enabled
     * accessibility services list. Any read failure counts as disabled.
     */
    fun isServiceEnabled(context: Context): Boolean {
        val cr = context.contentResolver
        val accessibilityOn = runCatching {
            Settings.Secure.getInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1
        }.getOrDefault(false)
        if (!accessibilityOn) return false
        val enabledList = runCatching {
            Settings.Secure.getString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
        }.getOrNull() ?: return false
        val us = serviceComponent(context)
        return enabledList.split(':').any {
            ComponentName.unflattenFromString(it.trim()) == us
        }
    }

    /**
     * If WRITE_SECURE_SETTINGS is held, adds our accessibility component to the enabled-services
     * list (keeping any already-enabled services) and turns `accessibility_enabled` on. Returns
     * true when the service is enabled afterwards; false without the permission or on any failure.
     */
    fun restoreServiceIfPermitted(context: Context): Boolean {
        if (context.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) !=
            PackageManager.PERMISSION_GRANTED
        ) return false
        return runCatching {
            val cr = context.contentResolver
            val us = serviceComponent(context)
            val current = Settings.Secure.getString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
                .orEmpty()
            val existing = current.split(':').map { it.trim() }.filter { it.isNotEmpty() }
            val merged = if (existing.any { ComponentName.unflattenFromString(it) == us }) {
                existing
            } else {
                existing + us.flattenToString()
            }
            Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, merged.joinToString(":"))
            Settings.Secure.putInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
            isServiceEnabled(context)
        }.getOrDefault(false)
    }

    /** True if at least one supported WhatsApp app (`com.whatsapp` or `com.whatsapp.w4b`) is visible. */
    fun isWhatsAppInstalled(context: Context): Boolean = installedPackages(context).isNotEmpty()

    private fun prefs(context: Context): SharedPreferences? = runCatching {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }.getOrNull()
}

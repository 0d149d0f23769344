package com.miratra.mdm.kiosk.net

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import android.provider.Settings
import com.miratra.mdm.utils.FileLogger
import java.util.Collections

/**
 * KioskDnsFilterState — whether the Kiosk-only network filter is enabled
 * and active, and the timed "open internet" window.
 *
 * The filter is only *active* when BOTH "Kiosk Only" and "Kiosk" are ON
 * and the filter itself is enabled.
 */
object KioskDnsFilterState {

    private const val TAG = "KioskDnsFilter"

    const val PREFS_NAME = "secure_guard_prefs"

    /** Default "open internet" window (15 min). */
    const val DEFAULT_OPEN_MS = 15L * 60L * 1000L

    private const val PRIVATE_DNS_MODE_SETTING = "private_dns_mode"
    private const val PRIVATE_DNS_MODE_FIXED = "hostname"

    private fun prefs(context: Context): SharedPreferences? =
        runCatching { context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }.getOrNull()

    /** Kiosk Only + Kiosk are both ON — the precondition for the filter to enforce anything. */
    private fun kioskOnlyKioskOn(context: Context): Boolean {
        val p = prefs(context) ?: return false
        return p.getBoolean("kiosk_only_mode", false) &&
            p.getBoolean("kiosk_mode_enabled", false)
    }

    fun isFilterEnabled(context: Context): Boolean =
        prefs(context)?.getBoolean("kiosk_net_filter_enabled", false) ?: false

    /** Toggle the master "Kiosk Net Filter" switch. Turning it off also closes any open window. */
    fun setFilterEnabled(context: Context, enabled: Boolean) {
        prefs(context)?.edit()
            ?.putBoolean("kiosk_net_filter_enabled", enabled)
            ?.apply()
        // Closing stores 0, which is always in the past on the elapsedRealtime clock.
        if (!enabled) closeInternet(context)
    }

    /** True iff Kiosk Only and Kiosk are on and the filter is enabled. */
    fun isFilterActive(context: Context): Boolean {
        // Both preconditions must hold; an enabled filter alone enforces nothing.
        if (!kioskOnlyKioskOn(context)) return false
        return isFilterEnabled(context)
    }

    /** Arm the timed "open internet" window (default 15 min). */
    fun openInternetFor(context: Context, durationMs: Long = DEFAULT_OPEN_MS) {
        // The deadline is on the elapsedRealtime clock. That clock ignores wall-clock changes and
        // restarts from zero at boot.
        val until = SystemClock.elapsedRealtime() + durationMs
        prefs(context)?.edit()
            ?.putLong("kiosk_net_open_until", until)
            ?.putLong("kiosk_net_open_ms", durationMs)
            ?.apply()
        FileLogger.log(TAG, "Internet opened for ${durationMs / 1000}s.")
    }

    /** Close the timed window immediately (does not turn the filter off as a whole). */
    fun closeInternet(context: Context) {
        prefs(context)?.edit()
            ?.putLong("kiosk_net_open_until", 0L)
            ?.apply()
    }

    /** Milliseconds left on the timed window, or 0 if none is open. */
    fun internetOpenRemainingMs(context: Context): Long {
        val until = prefs(context)?.getLong("kiosk_net_open_until", 0L) ?: 0L
        val length = prefs(context)?.getLong("kiosk_net_open_ms", Long.MAX_VALUE) ?: Long.MAX_VALUE
        // A past deadline, or the 0 stored by closeInternet, reads as 0 ms remaining.
        val remaining = (until - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
        // More time left than the window was armed for means the clock restarted at a reboot.
        return if (remaining > length) 0L else remaining
    }

    fun isInternetOpen(context: Context): Boolean = internetOpenRemainingMs(context) > 0L

    /** True if the system's Private DNS mode is set to a specific hostname. */
    fun isPrivateDnsFixedProvider(context: Context): Boolean {
        val mode = runCatching {
            Settings.Global.getString(context.contentResolver, PRIVATE_DNS_MODE_SETTING)
        }.getOrNull()
        // Only "hostname" mode counts. A missing setting (null) or any other mode gives false.
        return mode == PRIVATE_DNS_MODE_FIXED
    }

    /** Hosts already logged as blocked, so each is logged only once. */
    private val loggedBlocked = Collections.synchronizedSet(mutableSetOf<String>())

    /** Logs the first block of each distinct, non-blank [host]. */
    fun noteBlocked(host: String) {
        if (host.isBlank()) return
        // add returns false for a duplicate, so the check and insert are one step on the
        // synchronized set. The set is held in memory and nothing here removes from it.
        val added = loggedBlocked.add(host)
        if (added) {
            FileLogger.log(TAG, "Blocked a name not on the DJI allow list: $host")
        }
    }

    /**
     * These are the keys read by kioskOnlyKioskOn and isFilterEnabled. "kiosk_net_open_until" is
     * not among them, and a null key is never matched.
     */
    private val STATE_KEYS = setOf(
        "kiosk_only_mode",
        "kiosk_mode_enabled",
        "kiosk_net_filter_enabled",
    )

    /** True iff [key] is a pref the filter's active state depends on. */
    fun isFilterStateKey(key: String?): Boolean = key in STATE_KEYS
}

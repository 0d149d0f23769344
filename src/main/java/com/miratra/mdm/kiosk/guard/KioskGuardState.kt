package com.miratra.mdm.kiosk.guard

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import com.miratra.mdm.R
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.utils.FileLogger

object KioskGuardState {
    private const val PREFS_NAME = "secure_guard_prefs"
    private const val KEY_EXIT_UNTIL = "kiosk_guard_allowed_exit_until"

    // Preference keys whose changes affect the guard state.
    private val GUARD_STATE_KEYS = setOf(
        "kiosk_only_mode",
        "kiosk_mode_enabled",
        "kiosk_guard_armed",
        KEY_EXIT_UNTIL
    )

    /** Durations of the system passes, one per [SystemPass] category:
     *  - [WIFI_PANEL_PASS_MS]: Wi-Fi panels and dialogs in Settings.
     *  - [INSTALLER_PASS_MS]: package installer and the "unknown sources" screens.
     *  - [VPN_SETTINGS_PASS_MS]: VPN settings and Settings dialogs. */
    const val WIFI_PANEL_PASS_MS = 2L * 60_000L
    /**
     * 5 × 60,000 = 300,000 ms.
     */
    const val INSTALLER_PASS_MS = 5L * 60_000L
    const val VPN_SETTINGS_PASS_MS = 3L * 60_000L

    /**
     * Categories of system screens that are blocked normally but may be opened
     * while a system pass of that category is active.
     */
    enum class SystemPass { WIFI_PANEL, INSTALLER, VPN_SETTINGS }

    /**
     * Null when the preferences can't be opened, so callers never throw.
     */
    private fun prefs(context: Context): SharedPreferences? =
        runCatching { context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }.getOrNull()

    /**
     * Whether the hardening is active. Requires the kiosk-only mode flags; it arms the first
     * time this app is the home app and then stays armed through a persistent flag.
     */
    fun isHardeningActive(context: Context): Boolean {
        val p = prefs(context) ?: return false
        if (!isKioskOnlyKioskOn(p)) return false
        // Already armed: hardening active whether or not this app is still the home app.
        if (p.getBoolean("kiosk_guard_armed", false)) return true
        // Only reached before arming. Once armed, losing the home role no longer turns the
        // hardening off.
        if (!isSwitchTheHomeApp(context)) return false
        // First arming: persist the flag so it survives restarts.
        p.edit().putBoolean("kiosk_guard_armed", true).apply()
        FileLogger.log(TAG, "Escape blocker armed: Switch is the home app.")
        return true
    }

    /**
     * Kiosk mode is on, but the hardening hasn't armed yet because this app isn't the home app.
     */
    fun isWaitingForHomeApp(context: Context): Boolean {
        val p = prefs(context) ?: return false
        // isHardeningActive can persist the armed flag as a side effect, so this check may arm the
        // hardening. After that it returns false.
        return isKioskOnlyKioskOn(p) && !isHardeningActive(context)
    }

    private fun isKioskOnlyKioskOn(p: SharedPreferences) =
        p.getBoolean("kiosk_only_mode", false) &&
            p.getBoolean("kiosk_mode_enabled", false)

    // Per-boot gate for auto-launching the kiosk apps, keyed by Settings.Global boot_count.
    // Before API 24 or when boot_count can't be read, the apps count as already opened.
    /**
     * True if the auto-launch of the kiosk apps already happened in the current boot.
     */
    fun areKioskAppsOpenedThisBoot(context: Context): Boolean {
        // Without a boot count, the answer is true, so the kiosk apps are never auto-launched.
        // This check comes before the preferences, so a preferences failure alone yields false.
        val boot = currentBootCount(context) ?: return true
        val p = prefs(context) ?: return false
        // The default NO_BOOT (-1) means no boot was recorded, so the first check in a boot is
        // false.
        return p.getInt(KEY_APPS_OPENED_BOOT, NO_BOOT) == boot
    }

    fun markKioskAppOpened(context: Context) {
        // Nothing is stored without a boot count; areKioskAppsOpenedThisBoot already reports true
        // in that case.
        val boot = currentBootCount(context) ?: return
        prefs(context)?.edit()?.putInt(KEY_APPS_OPENED_BOOT, boot)?.apply()
    }

    fun isKioskApp(context: Context, packageName: String): Boolean {
        val p = prefs(context) ?: return false
        return packageName in (p.getStringSet(KEY_APPS, emptySet()) ?: emptySet())
    }

    private fun currentBootCount(context: Context): Int? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return null
        return runCatching {
            // Throws if the setting is absent; that case becomes null.
            Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT)
        }.getOrNull()
    }

    /**
     * True when the default HOME activity resolves to this app.
     */
    fun isSwitchTheHomeApp(context: Context): Boolean = runCatching {
        val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        val resolved = context.packageManager
            .resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY)
        // With no default home set, the resolution falls on the system chooser. Its package
        // differs, so this is false, as it is for a null result.
        resolved?.activityInfo?.packageName == context.packageName
    }.getOrDefault(false)

    fun allowedForeground(context: Context, packageName: String?): Boolean {
        if (packageName == null) return true // window without package
        if (packageName == context.packageName) return true // Switch itself
        // Fails open. Every package is allowed rather than locking the device in the kiosk.
        val p = prefs(context) ?: return true // storage failure: do not trap the user
        if (packageName in (p.getStringSet(KEY_APPS, emptySet()) ?: emptySet())) return true
        // The default keyboard, e.g. for text fields in kiosk apps.
        return packageName == defaultInputMethodPackage(context)
    }

    // Package of the default IME: from the flattened component, else the part before '/'.
    private fun defaultInputMethodPackage(context: Context): String? {
        val raw = runCatching {
            Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.DEFAULT_INPUT_METHOD
            )
        }.getOrNull() ?: return null
        // Example: "com.example.ime/.ImeService" gives "com.example.ime". If unflattening fails,
        // the text before '/' is used, or the whole string if there is no '/'.
        return ComponentName.unflattenFromString(raw)?.packageName
            ?: raw.substringBefore('/')
    }

    // Allowed exit window, stored as an elapsedRealtime deadline; it ends by itself
    // once the time runs out.

    fun beginAllowedExit(context: Context, durationMs: Long = ALLOWED_EXIT_MS) {
        // Stores a deadline, not a duration. Example: at elapsedRealtime 1,000,000 with the
        // default 180,000 ms, the window lasts until 1,180,000.
        prefs(context)?.edit()
            ?.putLong(KEY_EXIT_UNTIL, SystemClock.elapsedRealtime() + durationMs)
            ?.apply()
    }

    fun endAllowedExit(context: Context) {
        prefs(context)?.edit()?.putLong(KEY_EXIT_UNTIL, 0L)?.apply()
    }

    fun isWithinAllowedExit(context: Context): Boolean = allowedExitRemainingMs(context) > 0L

    fun allowedExitRemainingMs(context: Context): Long {
        val until = prefs(context)?.getLong(KEY_EXIT_UNTIL, 0L) ?: 0L
        // Clamped so an expired window, or the 0 written by endAllowedExit, reads as 0 remaining.
        return (until - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
    }

    /** Opens a time-limited window for exactly one system screen category. */
    fun beginSystemPass(context: Context, pass: SystemPass, durationMs: Long) {
        // Kind and deadline are overwritten together, so only the most recent pass is ever active.
        prefs(context)?.edit()
            ?.putString(KEY_PASS_KIND, pass.name)
            ?.putLong(KEY_PASS_UNTIL, SystemClock.elapsedRealtime() + durationMs)
            ?.apply()
    }

    fun endSystemPass(context: Context) {
        val p = prefs(context) ?: return
        // A 0 deadline already means closed. Returning early avoids a redundant write and change
        // notification.
        if (p.getLong(KEY_PASS_UNTIL, 0L) == 0L) return // already closed: skip the write
        p.edit().remove(KEY_PASS_KIND).putLong(KEY_PASS_UNTIL, 0L).apply()
    }

    fun activeSystemPass(context: Context): SystemPass? {
        val p = prefs(context) ?: return null
        // The deadline is checked before the kind, so an expired pass is ignored even if its kind
        // is still stored.
        if (p.getLong(KEY_PASS_UNTIL, 0L) <= SystemClock.elapsedRealtime()) return null
        val kind = p.getString(KEY_PASS_KIND, null) ?: return null
        // An unknown stored name yields null instead of throwing, as valueOf would.
        return SystemPass.values().firstOrNull { it.name == kind }
    }

    /**
     * Whether the target `(package, class name)` is allowed by the active pass, if any.
     * WIFI_PANEL: Settings classes with a Wi-Fi panel prefix. INSTALLER: package installers and
     * the Settings "ExternalSources" screens. VPN_SETTINGS: the VPN Settings classes and
     * Settings dialogs.
     */
    fun isAllowedBySystemPass(context: Context, packageName: String, className: String?): Boolean {
        val pass = activeSystemPass(context) ?: return false
        return when (pass) {
            // A null class name never matches a Settings-based pass.
            SystemPass.WIFI_PANEL ->
                packageName == SETTINGS_PACKAGE && className != null &&
                    WIFI_PANEL_CLASS_PREFIXES.any { className.startsWith(it) }
            SystemPass.INSTALLER ->
                packageName.contains("packageinstaller") ||
                    (packageName == SETTINGS_PACKAGE && className != null &&
                        className.contains("ExternalSources"))
            SystemPass.VPN_SETTINGS ->
                packageName == SETTINGS_PACKAGE && className != null &&
                    (className in VPN_SETTINGS_CLASSES || className.contains("Dialog"))
        }
    }

    /**
     * A null key is never a guard key. Pass, boot and app-list keys are not in the set, so
     * listeners filtering on this ignore them.
     */
    fun isGuardStateKey(key: String?): Boolean = key in GUARD_STATE_KEYS

    fun registerListener(context: Context, listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        prefs(context)?.registerOnSharedPreferenceChangeListener(listener)
    }

    fun unregisterListener(context: Context, listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        prefs(context)?.unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * 3 × 60,000 = 180,000 ms, the default length of beginAllowedExit.
     */
    const val ALLOWED_EXIT_MS = 3L * 60_000L

    private const val KEY_PASS_KIND = "kiosk_guard_pass_kind"
    private const val KEY_PASS_UNTIL = "kiosk_guard_pass_until"
    private const val KEY_APPS_OPENED_BOOT = "kiosk_guard_apps_opened_boot"
    private const val KEY_APPS = "kiosk_app_packages"
    private const val NO_BOOT = -1
    private const val SETTINGS_PACKAGE = "com.android.settings"
    private const val TAG = "KioskGuard"

    // Settings activities allowed under the VPN_SETTINGS pass; any Settings class
    // containing "Dialog" is allowed as well.
    private val VPN_SETTINGS_CLASSES = setOf(
        "com.android.settings.Settings\$VpnSettingsActivity",
        "com.android.settings.SubSettings"
    )

    // Class name prefixes of the Settings Wi-Fi panels and dialogs.
    private val WIFI_PANEL_CLASS_PREFIXES = listOf(
        "com.android.settings.panel.",
        "com.android.settings.wifi.WifiDialog"
    )

    /**
     * The cast throws if the service is unavailable. isDeviceAdminActive catches that and returns
     * false.
     */
    private fun dpm(context: Context) =
        context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager

    // Accessibility service component of the kiosk guard.

    fun serviceComponent(context: Context): ComponentName =
        ComponentName(context, KioskGuardAccessibilityService::class.java)

    /**
     * Checks the system accessibility switch and the `enabled_accessibility_services` list.
     * Anything unreadable counts as not enabled.
     */
    fun isAccessibilityServiceEnabled(context: Context): Boolean {
        val cr = context.contentResolver
        val master = runCatching {
            Settings.Secure.getInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1
        }.getOrDefault(false)
        // With the global accessibility switch off, the service can't run, so the list is not
        // read.
        if (!master) return false
        val enabled = runCatching {
            Settings.Secure.getString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
        }.getOrNull() ?: return false
        val target = serviceComponent(context)
        // The list holds colon-separated flattened components. unflattenFromString expands the
        // short ".Class" form, so equality with the full component works.
        return enabled.split(':').any {
            ComponentName.unflattenFromString(it.trim()) == target
        }
    }

    /** Opens the system accessibility settings in a new task. */
    fun accessibilitySettingsIntent(): Intent =
        Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    // False when the check fails.
    fun isDeviceAdminActive(context: Context): Boolean = try {
        dpm(context).isAdminActive(MiraTraDeviceAdminReceiver.getComponentName(context))
    } catch (_: Throwable) {
        false
    }

    /** System request to activate this app as device admin, with an explanation. */
    fun addDeviceAdminIntent(context: Context): Intent =
        Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN).apply {
            putExtra(
                DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                MiraTraDeviceAdminReceiver.getComponentName(context)
            )
            putExtra(
                DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                context.getString(R.string.kiosk_guard_admin_explanation)
            )
        }
}

package com.miratra.mdm.utils

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.UserManager
import com.miratra.mdm.MiraTraDeviceAdminReceiver

object VpnConfigRestrictionGuard {

    private const val TAG = "VpnConfigGuard"
    private const val PREFS_NAME = "secure_guard_prefs"

    /**
     * Marker persisted while the VPN configuration restriction is lifted by [lift] and not yet
     * restored by [reassertIfLifted].
     */
    private const val KEY_LIFTED_FOR_CONSENT = "vpn_config_restriction_lifted_for_consent"

    /**
     * Attempts to lift the `no_config_vpn` restriction for a single VPN consent dialog. Leaving it
     * lifted permanently is a security regression, so callers must call [reassertIfLifted] to
     * restore it.
     *
     * Returns true only when the restriction is confirmed cleared. Returns false (a no-op) when not
     * device owner, when the restriction is not active, when another admin owns the restriction, or
     * when the platform refuses.
     */
    fun lift(context: Context): Boolean {
        // The ownership check reads this admin's own restriction set, which needs API 24.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return false
        val dpm = dpm(context) ?: return false
        if (!dpm.isDeviceOwnerApp(context.packageName)) return false

        val userManager = context.getSystemService(UserManager::class.java) ?: return false
        // If the restriction is absent, nothing is marked, so reassertIfLifted never adds one the
        // device did not have.
        if (!userManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_VPN)) {
            // Not active. Do not mark: reassertIfLifted must only ever restore what we removed.
            return false
        }

        val componentName = MiraTraDeviceAdminReceiver.getComponentName(context)

        // A restriction held by another admin shows up for the user but not in our own set;
        // clearing it would strip that admin's policy. Unknown ownership counts as not ours.
        val ours = runCatching {
            dpm.getUserRestrictions(componentName).getBoolean(UserManager.DISALLOW_CONFIG_VPN, false)
        }.getOrDefault(false)
        if (!ours) {
            FileLogger.log(TAG, "VPN configuration is restricted by another admin; leaving it alone.")
            return false
        }

        // The marker is written before clearing, so a restriction cleared just before the process
        // dies is still recorded for reassertIfLifted.
        markLifted(context, lifted = true)

        // A throw from clearing or from the read-back counts as not cleared.
        val cleared = runCatching {
            dpm.clearUserRestriction(componentName, UserManager.DISALLOW_CONFIG_VPN)
            // Confirm rather than trust the call; only our own set shows what we removed.
            !dpm.getUserRestrictions(componentName).getBoolean(UserManager.DISALLOW_CONFIG_VPN, false)
        }.getOrDefault(false)
        if (!cleared) {
            // Nothing was removed, so the marker is rolled back and isLiftOutstanding reports
            // nothing pending.
            markLifted(context, lifted = false)
            FileLogger.log(TAG, "Could not lift the VPN configuration restriction for the consent dialog.")
            return false
        }
        // Our restriction is gone and stays marked, but another source may still impose it.
        if (runCatching { userManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_VPN) }.getOrDefault(true)) {
            FileLogger.log(TAG, "VPN configuration is still restricted by another source after lifting ours.")
            return false
        }
        FileLogger.log(TAG, "VPN configuration restriction lifted for a single consent dialog.")
        return true
    }

    /**
     * Re-asserts DISALLOW_CONFIG_VPN if (and only if) [lift] removed it. Never re-asserts the
     * restriction onto a device that never had it removed.
     *
     * Returns false when a restriction this guard removed could not be restored; the marker then
     * stays set so the caller can retry.
     */
    fun reassertIfLifted(context: Context): Boolean {
        // No marker means this guard removed nothing. Returning true tells callers there is
        // nothing to restore.
        if (!prefs(context).getBoolean(KEY_LIFTED_FOR_CONSENT, false)) return true
        // lift returns before marking below API 24, so a marker here cannot be acted on. It is
        // dropped rather than retried forever.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            markLifted(context, lifted = false)
            return true
        }
        val dpm = dpm(context)
        // The marker stays set, so a later call can retry once device owner is held again.
        if (dpm == null || !dpm.isDeviceOwnerApp(context.packageName)) {
            FileLogger.log(TAG, "Cannot restore the VPN configuration restriction without device owner.")
            return false
        }
        // Any throw from adding or reading back counts as not restored.
        val restored = runCatching {
            dpm.addUserRestriction(
                MiraTraDeviceAdminReceiver.getComponentName(context),
                UserManager.DISALLOW_CONFIG_VPN
            )
            // Confirm the restriction really landed in our own set.
            val ours = dpm.getUserRestrictions(MiraTraDeviceAdminReceiver.getComponentName(context))
            ours.getBoolean(UserManager.DISALLOW_CONFIG_VPN, false)
        }.getOrNull() ?: false
        if (restored) {
            markLifted(context, lifted = false)
            FileLogger.log(TAG, "VPN configuration restriction restored after the consent dialog.")
            return true
        }
        // Marker intentionally stays set so the next reassertIfLifted() retries.
        FileLogger.log(TAG, "FAILED to restore the VPN configuration restriction; it stays marked for retry.")
        return false
    }

    /** Whether a restriction lifted by [lift] is still waiting for [reassertIfLifted]. */
    fun isLiftOutstanding(context: Context): Boolean = prefs(context).getBoolean(KEY_LIFTED_FOR_CONSENT, false)

    /**
     * commit() writes to disk synchronously, so the marker survives the process dying right after.
     */
    private fun markLifted(context: Context, lifted: Boolean) {
        prefs(context).edit().putBoolean(KEY_LIFTED_FOR_CONSENT, lifted).commit()
    }

    /**
     * The application context is used when available, so callers with different contexts share one
     * preferences file.
     */
    private fun prefs(context: Context): SharedPreferences =
        (context.applicationContext ?: context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private fun dpm(context: Context): DevicePolicyManager? =
        context.getSystemService(Context.DEVICE_POLICY_SERVICE) as? DevicePolicyManager
}

/*
 * Turns incoming-call blocking on or off by setting the flag in IncomingCallBlockState, and
 * reports the feature active only while the call-screening role is held and that flag is set.
 * Enabling is refused with PolicyRefusedException below API 29 or when the role is missing. Both
 * directions also unhide dialer packages through the DevicePolicyManager. Those packages are a
 * dialer name saved in shared preferences plus any hidden system package whose name looks like a
 * dialer. The saved name is cleared only when every unhide succeeds.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.app.role.RoleManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import com.miratra.mdm.R
import com.miratra.mdm.features.api.PolicyRefusedException
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.features.calls.IncomingCallBlockState
import com.miratra.mdm.utils.AppLogger

/** Blocks incoming calls through the call-screening role
 *  [RoleManager.ROLE_CALL_SCREENING] (API 29+). Enabling requires the role
 *  to be held already. Both enabling and disabling restore any system dialer
 *  left hidden by a previous call block. */
object BlockIncomingCallsFeature : ProtectionFeature {
    override val id = "block_incoming_calls"
    override val titleRes = R.string.feature_block_incoming_calls_title
    override val descriptionRes = R.string.feature_block_incoming_calls_description
    override val iconRes = R.drawable.ic_incoming_call_off
    /**
     * The feature is offered from API 23, but enabling is refused below API 29, so on API 23 to 28
     * only the disable path can succeed.
     */
    override val requiredSdkVersion = Build.VERSION_CODES.M

    private const val LEGACY_DIALER_PACKAGE = "org.fossify.phone.debug"
    private const val PREFS_NAME = "secure_guard_prefs"
    private const val TAG = "IncomingCallsFeature"
    /**
     * Matches a package name whose last dot segment is exactly dialer or phone. For example,
     * com.android.dialer and com.android.phone match, but com.example.phonebook does not, because
     * the segment must end the string.
     */
    private val DIALER_NAME_PATTERN = Regex("(^|\\.)(dialer|phone)$")

    override fun applyPolicy(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        enable: Boolean,
    ) {
        if (!enable) {
            // Stop blocking first, then restore whichever dialer a previous
            // call block had hidden.
            IncomingCallBlockState.set(context, false)
            restoreHiddenDialer(context, dpm, admin)
            return
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            throw PolicyRefusedException(
                R.string.settings_error_call_screening_unsupported,
                "call screening requires API ${Build.VERSION_CODES.Q}, device is ${Build.VERSION.SDK_INT}",
            )
        }
        if (!isScreeningRoleHeld(context)) {
            throw PolicyRefusedException(
                R.string.settings_error_call_screening_role_required,
                "call screening role is not held",
            )
        }
        // Hidden dialers are unhidden before the blocking flag is turned on.
        restoreHiddenDialer(context, dpm, admin)
        IncomingCallBlockState.set(context, true)
    }

    override fun isPolicyActive(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
    ): Boolean = isScreeningRoleHeld(context) && IncomingCallBlockState.isBlocking(context)

    /**
     * Returns false below API 29, when no RoleManager is available, when the role is unavailable
     * on the device, or when the role check throws.
     */
    fun isScreeningRoleHeld(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false
        val roleManager = context.getSystemService(RoleManager::class.java) ?: return false
        return runCatching {
            roleManager.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING) &&
                roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)
        }.getOrDefault(false)
    }

    private fun restoreHiddenDialer(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
    ) {
        val prefs = runCatching {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        }.getOrNull()
        val preferredPackage = prefs?.getString("original_dialer_package", null)
            ?.takeIf { it.isNotBlank() }

        // A linked set keeps the saved package first and adds it only once, even if the scan also
        // finds it hidden.
        val packagesToRestore = linkedSetOf<String>()
        preferredPackage?.let(packagesToRestore::add)
        packagesToRestore += hiddenDialerPackages(context, dpm, admin)
        if (packagesToRestore.isEmpty()) {
            AppLogger.i(TAG, "No hidden dialer found to restore.")
            return
        }

        // A failure does not stop the loop, so every package is still tried. Any single failure
        // keeps the saved preference for a later retry.
        var fullyRestored = true
        for (packageName in packagesToRestore) {
            val result = runCatching {
                dpm.setApplicationHidden(admin, packageName, false)
            }
            result.onSuccess {
                AppLogger.i(TAG, "Restored a dialer hidden by the previous call block.")
            }.onFailure {
                fullyRestored = false
                AppLogger.e(TAG, "Could not restore a previously hidden dialer", it)
            }
        }

        // Only forget the saved dialer once every package was unhidden.
        if (fullyRestored && preferredPackage != null && prefs != null) {
            prefs.edit()
                .remove("original_dialer_package")
                .apply()
        }
    }

    /** System packages named like a dialer that are currently hidden. */
    private fun hiddenDialerPackages(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
    ): List<String> {
        // If listing the installed applications throws, the result is an empty list. If
        // isApplicationHidden throws for one package, that package counts as not hidden. This
        // app's own package and LEGACY_DIALER_PACKAGE are never returned.
        return runCatching {
            // MATCH_UNINSTALLED_PACKAGES also includes packages the system marks as uninstalled
            // for the current user.
            context.packageManager.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES)
                .asSequence()
                .filter { appInfo -> appInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0 }
                .map { appInfo -> appInfo.packageName }
                .filter { packageName -> packageName != LEGACY_DIALER_PACKAGE }
                .filter { packageName -> packageName != context.packageName }
                .filter { packageName -> DIALER_NAME_PATTERN.containsMatchIn(packageName) }
                .filter { packageName ->
                    runCatching { dpm.isApplicationHidden(admin, packageName) }
                        .getOrDefault(false)
                }
                .distinct()
                .toList()
        }.getOrDefault(emptyList())
    }
}

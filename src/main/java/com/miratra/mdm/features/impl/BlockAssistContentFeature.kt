/*
 * Maps the toggle onto the no_assist_content user restriction and reports its state from the
 * platform's own restriction bundle. applyPolicy throws PolicyRefusedException, with a string
 * resource and a message, when the platform is too old, when the app is not device owner, when
 * addUserRestriction throws, or when the restriction cannot be read back after being set. The
 * read-back in applyPolicy and isPolicyActive both go through isRestrictionSet, so the state shown
 * in the app and the check made after setting come from the same read.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import com.miratra.mdm.R
import com.miratra.mdm.features.api.PolicyRefusedException
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.utils.AppLogger

/**
 * Blocks the system-provided assist content through the Android 15 user restriction
 * `no_assist_content`. Setting it requires the app to be device owner; clearing it is
 * attempted on Android 15 and newer and only logged if it fails.
 */
object BlockAssistContentFeature : ProtectionFeature {

    private const val TAG = "BlockAssistContent"
    private const val DISALLOW_ASSIST_CONTENT = "no_assist_content"

    /** Android 15, API 35 (`Build.VERSION_CODES.VANILLA_ICE_CREAM`). */
    private const val ANDROID_15 = 35

    override val id: String = "block_assist_content"
    override val titleRes: Int = R.string.feature_block_assist_content_title
    override val descriptionRes: Int = R.string.feature_block_assist_content_description
    override val iconRes: Int = R.drawable.ic_assist_content_off
    /**
     * The same constant gates the runtime checks below, so the declared minimum and the behaviour
     * stay in step.
     */
    override val requiredSdkVersion: Int = ANDROID_15

    override fun applyPolicy(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        enable: Boolean
    ) {
        // Disabling never throws. Below Android 15 it returns without calling the platform at all.
        if (!enable) {
            if (Build.VERSION.SDK_INT >= ANDROID_15) {
                runCatching { dpm.clearUserRestriction(admin, DISALLOW_ASSIST_CONTENT) }
                    .onFailure {
                        AppLogger.w(
                            TAG,
                            "Could not clear the assist content restriction: ${it.message}"
                        )
                    }
            }
            return
        }

        // This check runs before the owner check, so an older device gets the unsupported message
        // even when the app is not device owner.
        if (Build.VERSION.SDK_INT < ANDROID_15) {
            throw PolicyRefusedException(
                R.string.settings_error_assist_content_unsupported,
                "Assist content restriction requires Android 15 or newer"
            )
        }

        // Only a device owner may set this restriction.
        if (!dpm.isDeviceOwnerApp(context.packageName)) {
            throw PolicyRefusedException(
                R.string.settings_error_policy_needs_owner,
                "Device owner permission is unavailable"
            )
        }

        // runCatching catches any Throwable, for example a SecurityException. The failure is
        // logged and rethrown as a refusal instead of escaping raw.
        val failure = runCatching {
            dpm.addUserRestriction(admin, DISALLOW_ASSIST_CONTENT)
        }.exceptionOrNull()

        if (failure != null) {
            AppLogger.w(TAG, "Assist content restriction was rejected: ${failure.message}")
            throw PolicyRefusedException(
                R.string.settings_error_assist_content_refused,
                failure.message ?: "The device rejected the assist content restriction"
            )
        }

        // This runs only when the add call did not throw. The clean-up clear is wrapped in
        // runCatching, so its own failure cannot replace the refusal thrown below.
        if (!isRestrictionSet(dpm, admin)) {
            // The platform accepted the call without recording it. Clear it again and refuse.
            runCatching { dpm.clearUserRestriction(admin, DISALLOW_ASSIST_CONTENT) }
            AppLogger.w(
                TAG,
                "The platform accepted the call but did not record the restriction"
            )
            throw PolicyRefusedException(
                R.string.settings_error_assist_content_refused,
                "The platform did not record the assist content restriction after it was set"
            )
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        // Below API 35 it reports false without asking the platform.
        if (Build.VERSION.SDK_INT < ANDROID_15) return false
        return isRestrictionSet(dpm, admin)
    }

    /** Reads the platform's own record of the restriction, not a value we saved. */
    private fun isRestrictionSet(dpm: DevicePolicyManager, admin: ComponentName): Boolean =
        runCatching { dpm.getUserRestrictions(admin).getBoolean(DISALLOW_ASSIST_CONTENT, false) }
            .getOrDefault(false)
}

package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import com.miratra.mdm.R
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
import com.miratra.mdm.features.api.PolicyRefusedException
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.utils.AppLogger
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.runBlocking

/**
 * Blocks the Play Store completely by HIDING the package via
 * DevicePolicyManager.setApplicationHidden, so it cannot be launched at all.
 *
 * applyPolicy (device-owner-only, and the Play Store must be installed for
 * the current user or already hidden): ON →
 *   1. release the install-suspension requests held by the coordinator, then
 *   2. setApplicationHidden(PLAY_STORE_PACKAGE, true), and
 *   3. verify via isApplicationHidden; refuses (after rolling the hide back)
 *      if it did not take, so the store is never left half-locked.
 * OFF → un-hide the package; failures are only logged.
 *
 * isPolicyActive: present on the device, hidden, no UI-block fallback active
 * and no release pending.
 */
object BlockPlayStoreCompletelyFeature : ProtectionFeature {

    override val id: String = "block_play_store_completely"
    override val titleRes: Int = R.string.feature_play_store_full_title
    override val descriptionRes: Int = R.string.feature_play_store_full_description
    override val iconRes: Int = R.drawable.ic_play_store_blocked

    override fun applyPolicy(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        enable: Boolean,
    ) {
        // This check runs for OFF as well, so switching the block off without device owner also
        // refuses instead of un-hiding.
        if (!dpm.isDeviceOwnerApp(context.packageName)) {
            throw PolicyRefusedException(
                R.string.settings_error_policy_needs_owner,
                "Device owner permission is unavailable",
            )
        }
        if (enable) applyHide(context, dpm, admin) else releaseHide(dpm, admin)
    }

    private fun applyHide(context: Context, dpm: DevicePolicyManager, admin: ComponentName) {
        // Install precheck: an already-hidden package may not be reported as
        // installed, so only refuse when it is neither installed nor hidden.
        if (!isInstalledForUser(context) && !isHidden(dpm, admin)) {
            throw PolicyRefusedException(
                R.string.settings_error_play_store_not_installed,
                "Play Store is not installed for this user, so it cannot be hidden",
            )
        }
        // The coordinator's UI block and hide fallback are dropped before hiding, because
        // isPolicyActive reports false while the fallback is active. A failure here is only
        // logged, and the hide still goes ahead.
        releaseSuspensionRequest(context)
        // Treat ONLY `true` as success, unless the store was already hidden (the call then
        // reports no change): otherwise a throw OR false means the Play Store is not locked,
        // so we refuse rather than pretend the full block took effect.
        val alreadyHidden = isHidden(dpm, admin)
        val hidden = runCatching {
            dpm.setApplicationHidden(admin, PLAY_STORE_PACKAGE, true)
        }.getOrElse {
            AppLogger.w(TAG, "Could not hide the Play Store: ${it.message}")
            false
        }
        // The call's return value (or the already-hidden state) and a fresh read via isHidden
        // must agree. A true return that does not read back as hidden still counts as refused.
        if ((hidden || alreadyHidden) && isHidden(dpm, admin)) {
            AppLogger.i(TAG, "Play Store hidden by the full block")
            return
        }
        // Roll back so a refused full block never leaves the store half-hidden.
        runCatching { dpm.setApplicationHidden(admin, PLAY_STORE_PACKAGE, false) }
        throw PolicyRefusedException(
            R.string.settings_error_play_store_hide_refused,
            "The system refused to hide the Play Store on this device",
        )
    }

    /**
     * No read-back is done here, and nothing is thrown. A failed un-hide leaves the Play Store
     * hidden, and only a warning is logged.
     */
    private fun releaseHide(dpm: DevicePolicyManager, admin: ComponentName) {
        runCatching {
            dpm.setApplicationHidden(admin, PLAY_STORE_PACKAGE, false)
        }.onSuccess {
            AppLogger.i(TAG, "Play Store un-hidden: the full block was switched off")
        }.onFailure {
            AppLogger.w(TAG, "Could not un-hide the Play Store: ${it.message}")
        }
    }

    /**
     * Drops the install-suspension requests (UI block + hide fallback) held by
     * the coordinator. Features are plain objects, so the coordinator is
     * reached through a Hilt EntryPoint.
     */
    private fun releaseSuspensionRequest(context: Context) {
        // Any throw — EntryPoint resolution, runBlocking, or the coordinator —
        // lands in the result, so onFailure below is the only failure seam.
        runCatching {
            val appContext = context.applicationContext
            val coordinator = EntryPointAccessors.fromApplication(
                appContext,
                BlockPlayStoreFullEntryPoint::class.java,
            ).restrictionCoordinator()
            // This blocks the calling thread until the UI block is released. If that call throws,
            // the hide fallback below is left as it was.
            runBlocking {
                coordinator.setPlayStoreUiBlocked(false)
            }
            coordinator.setPlayStoreHideFallback(false)
        }.onFailure {
            AppLogger.w(TAG, "Could not release the suspension request: ${it.message}")
        }
    }

    override fun isPolicyActive(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
    ): Boolean = isPresentOnDevice(context) &&
        isHidden(dpm, admin) &&
        !isUiBlockFallbackActive(context) &&
        // A pending release is an intended transition, not an active block.
        !isReleasePending(context)

    /** Whether the coordinator's Play Store hide fallback is active; false on any failure. */
    private fun isUiBlockFallbackActive(context: Context): Boolean = runCatching {
        val appContext = context.applicationContext
        val entryPoint = EntryPointAccessors.fromApplication(
            appContext,
            BlockPlayStoreFullEntryPoint::class.java,
        )
        // Any failure reads as "fallback inactive", so isPolicyActive can still return true when
        // the coordinator is unreachable.
        entryPoint.restrictionCoordinator().isPlayStoreHideFallbackActive()
    }.getOrDefault(false)

    /** Whether a Play Store release is pending in the coordinator; false on any failure. */
    private fun isReleasePending(context: Context): Boolean = runCatching {
        val appContext = context.applicationContext
        val entryPoint = EntryPointAccessors.fromApplication(
            appContext,
            BlockPlayStoreFullEntryPoint::class.java,
        )
        // Any failure reads as "no release pending", which leaves isPolicyActive decided by the
        // hidden state alone.
        entryPoint.restrictionCoordinator().isPlayStoreReleasePending()
    }.getOrDefault(false)

    /** Hilt EntryPoint bridge to AppRestrictionCoordinator. */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface BlockPlayStoreFullEntryPoint {
        fun restrictionCoordinator(): AppRestrictionCoordinator
    }

    /**
     * Reads the hidden state of the Play Store. Falls back to false on any
     * exception so a query failure reads as "not hidden".
     */
    private fun isHidden(dpm: DevicePolicyManager, admin: ComponentName): Boolean =
        runCatching { dpm.isApplicationHidden(admin, PLAY_STORE_PACKAGE) }
            .getOrDefault(false)

    /** Whether the Play Store is installed for the current user. */
    private fun isInstalledForUser(context: Context): Boolean = try {
        // With flags 0, only NameNotFoundException maps to false. Any other exception reaches the
        // caller, unlike the runCatching checks.
        context.packageManager.getApplicationInfo(
            PLAY_STORE_PACKAGE,
            0,
        )
        true
    } catch (_: PackageManager.NameNotFoundException) {
        false
    }

    /**
     * Whether the Play Store is present on the device at all, also when it is
     * disabled or not installed for the current user; false on any failure.
     */
    private fun isPresentOnDevice(context: Context): Boolean = runCatching {
        // MATCH_UNINSTALLED_PACKAGES lets a hidden package still count as present. The flag-0
        // lookup in isInstalledForUser may not find a hidden package.
        context.packageManager.getApplicationInfo(
            PLAY_STORE_PACKAGE,
            PackageManager.MATCH_DISABLED_COMPONENTS or PackageManager.MATCH_UNINSTALLED_PACKAGES,
        )
        true
    }.getOrDefault(false)

    private const val PLAY_STORE_PACKAGE = "com.android.vending"
    private const val TAG = "BlockPlayStoreFull"
}

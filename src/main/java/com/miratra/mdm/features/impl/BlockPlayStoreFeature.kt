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
 * Blocks the Play Store's UI by SUSPENDING the package through
 * AppRestrictionCoordinator, so its icon stays but it can't be opened.
 *
 * ON: request the UI block; when the system refuses the suspension, hide the
 * store instead and record the hide fallback (it takes effect after a restart).
 * OFF: drop the request and un-hide a fallback; when the system refuses to lift
 * the suspension, the release is deferred to the next boot where the system
 * allows that, else refused.
 */
object BlockPlayStoreFeature : ProtectionFeature {

    override val id: String = "block_play_store"
    override val titleRes: Int = R.string.feature_play_store_title
    override val descriptionRes: Int = R.string.feature_play_store_description
    override val iconRes: Int = R.drawable.ic_play_store_blocked
    override val requiredSdkVersion: Int = 24

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        if (!dpm.isDeviceOwnerApp(context.packageName)) {
            throw PolicyRefusedException(R.string.settings_error_policy_needs_owner, "Device owner permission is unavailable")
        }
        val coordinator = coordinator(context)
        runBlocking { if (enable) block(context, dpm, admin, coordinator) else release(dpm, admin, coordinator) }
    }

    private suspend fun block(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        coordinator: AppRestrictionCoordinator,
    ) {
        val info = try {
            context.packageManager.getApplicationInfo(PLAY_STORE_PACKAGE, 0)
        } catch (_: PackageManager.NameNotFoundException) {
            throw PolicyRefusedException(R.string.settings_error_play_store_not_installed, "Play Store is not installed")
        }
        if (!info.enabled) {
            throw PolicyRefusedException(R.string.settings_error_play_store_disabled, "Play Store is disabled")
        }
        coordinator.cancelPendingPlayStoreRelease()
        coordinator.setPlayStoreUiBlocked(true)
        if (coordinator.isPlayStoreActuallySuspended()) {
            AppLogger.i(TAG, "Play Store suspended by the UI block")
            return
        }
        val hidden = runCatching {
            dpm.setApplicationHidden(admin, PLAY_STORE_PACKAGE, true) &&
                dpm.isApplicationHidden(admin, PLAY_STORE_PACKAGE)
        }.getOrDefault(false)
        if (!hidden) {
            coordinator.setPlayStoreUiBlocked(false)
            throw PolicyRefusedException(R.string.settings_error_play_store_refused, "Neither suspending nor hiding the Play Store took")
        }
        coordinator.setPlayStoreHideFallback(true)
        AppLogger.i(TAG, "Play Store suspension refused; hidden instead until the next boot")
    }

    private suspend fun release(dpm: DevicePolicyManager, admin: ComponentName, coordinator: AppRestrictionCoordinator) {
        if (coordinator.isPlayStoreHideFallbackActive()) {
            runCatching { dpm.setApplicationHidden(admin, PLAY_STORE_PACKAGE, false) }
            coordinator.setPlayStoreHideFallback(false)
        }
        if (coordinator.setPlayStoreUiBlocked(false).isSuccess) return
        if (!coordinator.deferPlayStoreRelease()) {
            throw PolicyRefusedException(R.string.settings_error_play_store_refused, "The system refused to lift the suspension")
        }
    }

    /** Suspended by the UI block, or hidden by its fallback. */
    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        val coordinator = coordinator(context)
        return coordinator.isPlayStoreActuallySuspended() ||
            coordinator.isPlayStoreHideFallbackActive() &&
            runCatching { dpm.isApplicationHidden(admin, PLAY_STORE_PACKAGE) }.getOrDefault(false)
    }

    private fun coordinator(context: Context): AppRestrictionCoordinator =
        EntryPointAccessors.fromApplication(context.applicationContext, BlockPlayStoreEntryPoint::class.java)
            .restrictionCoordinator()

    /** Hilt EntryPoint bridge to AppRestrictionCoordinator. */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface BlockPlayStoreEntryPoint {
        fun restrictionCoordinator(): AppRestrictionCoordinator
    }

    private const val PLAY_STORE_PACKAGE = "com.android.vending"
    private const val TAG = "BlockPlayStore"
}

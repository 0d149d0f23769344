package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.utils.FileLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Re-applies the owner-enforced Play Store block when the store is found
 * open while one of the block modes is on.
 *
 * The repair does nothing when:
 * * the device runs below Android N or the app is not the Device Owner;
 * * neither or both block modes are on;
 * * a Play Store release is pending;
 * * the store package is not installed or not enabled;
 * * the store is not open.
 */
@Singleton
class PlayStoreBlockRepair @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val restrictionCoordinator: AppRestrictionCoordinator,
) {
    /**
     * Serializes repairs so concurrent triggers never re-apply the policy at the same time. A
     * second caller waits, then checks every condition again.
     */
    private val lock = Mutex()

    /**
     * @return `true` only when the store was open and the block policy was
     *   re-applied during this call.
     */
    suspend fun repairIfOpen(trigger: String): Boolean = lock.withLock {
        withContext(Dispatchers.IO) {
            // runCatching also catches CancellationException, so the handler rethrows it to keep
            // cancellation working. Any other failure is logged and yields false.
            runCatching { repairLocked(trigger) }
                .onFailure { throwable ->
                    if (throwable is CancellationException) throw throwable
                    FileLogger.log(
                        TAG,
                        "Could not close the Play Store again ($trigger): ${throwable.message}",
                    )
                }
                .getOrDefault(false)
        }
    }

    private suspend fun repairLocked(trigger: String): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return false
        val dpm = context.getSystemService(DevicePolicyManager::class.java) ?: return false
        // A throw from the owner check counts as not being Device Owner.
        if (!runCatching { dpm.isDeviceOwnerApp(context.packageName) }.getOrDefault(false)) {
            return false
        }

        val blockPlayStore = settingsRepository.getFeatureState(BlockPlayStoreFeature.id)
        val blockPlayStoreCompletely = settingsRepository.getFeatureState(
            BlockPlayStoreCompletelyFeature.id,
        )
        // Only exactly one active block mode is repaired; with neither or
        // both on there is no single mode to re-apply.
        if (blockPlayStore == blockPlayStoreCompletely) return false

        // A pending release takes precedence, so the block is not re-applied while one is pending.
        if (restrictionCoordinator.isPlayStoreReleasePending()) return false
        if (!isInstalledAndEnabled()) return false
        if (!restrictionCoordinator.isPlayStoreOpen()) return false

        // Exactly one mode is on here, so blockPlayStore being false means the complete block is
        // the active mode.
        val desired = if (blockPlayStore) BlockPlayStoreFeature else BlockPlayStoreCompletelyFeature
        FileLogger.log(
            TAG,
            "Play Store is open although ${desired.id} is on ($trigger); applying it again.",
        )
        val dpmForApply = context.getSystemService(DevicePolicyManager::class.java) ?: return false
        desired.applyPolicy(
            context,
            dpmForApply,
            MiraTraDeviceAdminReceiver.getComponentName(context),
            true,
        )
        restrictionCoordinator.logPlayStoreStateIfChanged("repaired ${desired.id}", true)
        return true
    }

    /**
     * The store package is enabled and carries [ApplicationInfo.FLAG_INSTALLED].
     */
    private fun isInstalledAndEnabled(): Boolean = runCatching {
        // These flags make the lookup return disabled or uninstalled-for-user packages instead of
        // throwing, so the checks below decide. A package that is absent throws and gives false.
        val info = context.packageManager.getApplicationInfo(
            PLAY_STORE_PACKAGE,
            PackageManager.MATCH_DISABLED_COMPONENTS or PackageManager.MATCH_UNINSTALLED_PACKAGES,
        )
        info.enabled && (info.flags and ApplicationInfo.FLAG_INSTALLED) != 0
    }.getOrDefault(false)

    private companion object {
        const val PLAY_STORE_PACKAGE = "com.android.vending"
        const val TAG = "PlayStoreBlockRepair"
    }
}

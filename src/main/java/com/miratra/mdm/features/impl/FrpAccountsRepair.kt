package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.Context
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.utils.FileLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Keeps the enforced reset-protection accounts identical to the saved set.
 *
 * When reset protection is enabled and the accounts enforced by the policy differ from the saved
 * account IDs, [repairIfDrifted] applies the saved list again.
 */
@Singleton
class FrpAccountsRepair @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsRepository: SettingsRepository
) {

    // Held from entry to exit, so two repairs never run at the same time.
    private val lock = Mutex()

    /**
     * Applies the saved reset-protection accounts when the enforced accounts differ from the
     * saved set. An empty saved set is left alone; it is only logged when the default account is
     * enforced. Returns true only when the saved list was applied. Coroutine cancellation
     * propagates; any other failure is logged and yields false.
     */
    suspend fun repairIfDrifted(trigger: String): Boolean = lock.withLock {
        // The lock is taken before switching to IO, so it covers the whole read-compare-apply
        // sequence.
        withContext(Dispatchers.IO) {
            runCatching {
                val dpm = context.getSystemService(DevicePolicyManager::class.java)
                // Device-owner only.
                if (dpm?.isDeviceOwnerApp(context.packageName) != true) return@runCatching false
                // While the protection feature is off, differing accounts are left as they are.
                if (!settingsRepository.getFeatureState(FrpProtectionFeature.id)) return@runCatching false
                val admin = MiraTraDeviceAdminReceiver.getComponentName(context)
                // A null list means the enforced accounts could not be read; nothing is applied.
                val enforced = FrpProtectionFeature.enforcedAccounts(dpm, admin) ?: return@runCatching false
                val desired = settingsRepository.getCustomFrpIds()
                // With no saved account, only report when the default account is enforced.
                if (desired.isEmpty()) {
                    if ("100000000000000000001" in enforced) {
                        FileLogger.log(TAG, "Reset protection is on with no saved account and holds the default account ($trigger).")
                    }
                    return@runCatching false
                }
                // The enforced list becomes a set first, so a different order or a repeated entry
                // does not count as drift and does not re-apply the policy.
                if (enforced.toSet() == desired) return@runCatching false
                FileLogger.log(TAG, "Reset protection holds ${enforced.size} account(s) while ${desired.size} are saved ($trigger); applying the saved list.")
                FrpProtectionFeature.applyPolicy(context, dpm, admin, turningOn = true)
                FileLogger.log(TAG, "Saved reset protection accounts applied ($trigger).")
                true
            }.getOrElse {
                // runCatching also catches coroutine cancellation, so it is rethrown here. Without
                // this, a cancelled repair would return false instead of stopping its caller.
                if (it is CancellationException) throw it
                FileLogger.log(TAG, "Could not apply the saved reset protection accounts ($trigger): ${it.javaClass.simpleName}")
                false
            }
        }
    }

    private companion object {
        const val TAG = "FrpAccountsRepair"
    }
}

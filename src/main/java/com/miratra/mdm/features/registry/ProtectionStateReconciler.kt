/*
 * Builds a map from each registered feature id to whether its protection counts as on, running the
 * lookups on the IO dispatcher. The device-owner check is made once and shared by every feature. A
 * feature's policy is queried only when its saved state is off, the app is device owner, the
 * feature is supported, and it is not the uninstall block during the open window. When an active
 * policy is found, the saved state is written as on and the adoption is logged. Play Store
 * features also notify the restriction coordinator.
 */
package com.miratra.mdm.features.registry

import android.app.admin.DevicePolicyManager
import android.content.Context
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.features.impl.BlockPlayStoreCompletelyFeature
import com.miratra.mdm.features.impl.BlockPlayStoreFeature
import com.miratra.mdm.features.impl.BlockUninstallAppsFeature
import com.miratra.mdm.utils.FileLogger
import com.miratra.mdm.utils.TemporaryUninstallRestriction
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reconciles persisted protection state with the policy that the Device Owner already
 * enforces on the device.
 *
 * A supported feature that is saved as off but whose policy is still active is adopted:
 * its saved state is switched on and it is reported as enabled. While the temporary
 * uninstall window is open, the uninstall block keeps its saved state.
 */
@Singleton
class ProtectionStateReconciler @Inject constructor(
    @ApplicationContext private val context: Context,
    private val dpm: DevicePolicyManager,
    private val settingsRepository: SettingsRepository,
    private val restrictionCoordinator: AppRestrictionCoordinator
) {
    suspend fun protectionStates(): Map<String, Boolean> = withContext(Dispatchers.IO) {
        val admin = MiraTraDeviceAdminReceiver.getComponentName(context)
        // If the check throws, the app is treated as not device owner, so every feature returns
        // its saved value without probing.
        val isDeviceOwner = runCatching {
            dpm.isDeviceOwnerApp(context.packageName)
        }.getOrDefault(false)
        // If two features share an id, the later one's entry replaces the earlier one's.
        FeatureRegistry.allFeatures.associate { feature ->
            val featureId = feature.id
            val saved = settingsRepository.getFeatureState(featureId)

            // The conditions short-circuit, so a saved true returns true at once and no policy
            // query is made.
            featureId to if (
                saved ||
                !isDeviceOwner ||
                !FeatureRegistry.isSupported(feature) ||
                featureId == BlockUninstallAppsFeature.id &&
                TemporaryUninstallRestriction.isOpen(context)
            ) {
                saved
            } else {
                // Any failure in the query counts as not enforced, but cancellation is rethrown so
                // the calling coroutine still stops.
                val enforced = try {
                    feature.isPolicyActive(context, dpm, admin)
                } catch (exception: CancellationException) {
                    throw exception
                } catch (ignored: Throwable) {
                    false
                }

                if (enforced) {
                    // Once this is saved as on, later calls return it from the first branch and
                    // skip the policy query.
                    settingsRepository.setFeatureState(featureId, true)
                    FileLogger.log(
                        TAG,
                        "Adopted enforced policy ${feature.id}; the saved state had it off."
                    )
                    if (featureId == BlockPlayStoreCompletelyFeature.id ||
                        featureId == BlockPlayStoreFeature.id
                    ) {
                        restrictionCoordinator.logPlayStoreStateIfChanged(
                            "adopted ${feature.id}",
                            force = true
                        )
                    }
                    true
                } else {
                    // The saved state stays off and nothing is written.
                    false
                }
            }
        }
    }

    private companion object {
        const val TAG = "ProtectionState"
    }
}

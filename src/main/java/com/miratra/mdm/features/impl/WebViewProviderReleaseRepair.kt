/*
 * Shows WebView provider packages again when they stayed hidden while the block feature is off,
 * but only if this app is device owner. A single mutex serialises calls, so two triggers cannot
 * run the check and release at the same time. The work runs on the IO dispatcher. The result is
 * true only when BlockWebViewProviderFeature.releaseStranded returns a non-empty list. Other
 * failures are logged and give false, except cancellation.
 */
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
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

@Singleton
class WebViewProviderReleaseRepair @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsRepository: SettingsRepository
) {
    /**
     * Held for the whole check and release, so a second caller waits until the first has finished.
     */
    private val lock: Mutex = Mutex()

    // Shows WebView providers again that stayed hidden while the block feature is off.
    suspend fun releaseIfStranded(trigger: String): Boolean = lock.withLock {
        withContext(Dispatchers.IO) {
            try {
                val dpm = context.getSystemService(DevicePolicyManager::class.java)

                // A null service, or an app that is not device owner, returns false without
                // touching any package.
                if (dpm == null || !dpm.isDeviceOwnerApp(context.packageName)) {
                    return@withContext false
                }

                val isFeatureEnabled =
                    settingsRepository.getFeatureState(BlockWebViewProviderFeature.id)
                // While the block is on, hidden providers are expected, so nothing is released.
                if (isFeatureEnabled) {
                    return@withContext false
                }

                val adminComponent = MiraTraDeviceAdminReceiver.getComponentName(context)
                val released = BlockWebViewProviderFeature.releaseStranded(
                    context, dpm, adminComponent
                )
                // Logs only when something was released: for example, released = [a, b] with
                // trigger "boot" logs "Showed a, b again (boot): it was hidden with the block
                // off."
                if (released.isNotEmpty()) {
                    FileLogger.log(
                        TAG,
                        buildString {
                            append("Showed ")
                            append(released.joinToString())
                            append(" again (")
                            append(trigger)
                            append("): it was hidden with the block off.")
                        }
                    )
                }
                released.isNotEmpty()
            } catch (t: Throwable) {
                // Cancellation is rethrown so the coroutine stops instead of turning into a logged
                // false.
                if (t is CancellationException) throw t
                FileLogger.log(
                    TAG,
                    "Could not check the WebView provider ($trigger): ${t.message}"
                )
                false
            }
        }
    }

    private companion object {
        const val TAG = "WebViewReleaseRepair"
    }
}

package com.miratra.mdm.appblocker

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.utils.log.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Re-applies the hide on blocked apps that are currently shown.
 */
@Singleton
class BlockedAppEnforcer @Inject constructor(
    @ApplicationContext private val context: Context,
    private val dpm: DevicePolicyManager,
    private val settingsRepository: SettingsRepository,
) {
    // Serializes passes: two callers can overlap, and each pass reads the
    // blocked set and then hides.
    private val mutex = Mutex()

    // Lazy: the admin component is only resolved once a pass actually needs it.
    private val admin: ComponentName by lazy { MiraTraDeviceAdminReceiver.getComponentName(context) }

    /**
     * Re-hide whatever is in the blocked set but currently shown.
     *
     * Only ever re-applies the block. It cannot unhide: nothing in here calls
     * `setApplicationHidden(..., false)`.
     *
     * [packageNames] narrows the pass to what a package event just touched.
     * The list is still read from the settings repository, so the pass sees
     * the set as it is NOW rather than the names an old event carried.
     */
    suspend fun enforce(packageNames: Set<String>? = null): BlockedAppEnforceResult = mutex.withLock {
        enforceLocked(packageNames)
    }

    private suspend fun enforceLocked(packageNames: Set<String>?): BlockedAppEnforceResult =
        withContext(Dispatchers.IO) {
            // The app's own package is removed first, so a pass never hides the app doing the
            // hiding.
            val blocked = settingsRepository.getBlockedAppPackages() - context.packageName
            // Null means the whole blocked set. Given names only narrow it, and names not blocked
            // are dropped: blocked {a, b} with names {b, c} gives {b}.
            val targets = packageNames?.let { blocked.intersect(it) } ?: blocked

            // Being removed on the user's own behalf: leave it alone.
            val candidates = targets.filterTo(mutableSetOf()) { pkg -> !PendingRemovalGuard.isPending(pkg) }
            // The in-memory filter runs before the device-owner query, so an empty pass asks the
            // policy manager nothing.
            if (candidates.isEmpty()) return@withContext BlockedAppEnforceResult()

            // Device-owner only: without that authority there is nothing to re-apply.
            if (!dpm.isDeviceOwnerApp(context.packageName)) return@withContext BlockedAppEnforceResult()

            // A failed hidden-state read counts as shown here, so the package is still tried
            // rather than silently skipped.
            val eligible = candidates.filterTo(mutableSetOf()) { pkg ->
                // Skip packages not installed on this device and those already hidden.
                isResolvable(pkg) && !isHidden(pkg)
            }
            if (eligible.isEmpty()) return@withContext BlockedAppEnforceResult()

            val reapplied = mutableSetOf<String>()
            val stillShown = mutableSetOf<String>()
            for (pkg in eligible) {
                // Any throwable, not just a policy error, counts as a failure for that package
                // alone, so the loop goes on to the rest.
                val ok = try {
                    dpm.setApplicationHidden(admin, pkg, true)
                } catch (error: Throwable) {
                    Log.w(TAG, "Could not re-hide $pkg: ${error.message}")
                    false
                }
                // Trust the read-back, not the return value alone.
                if (ok && isHidden(pkg)) reapplied += pkg else stillShown += pkg
            }
            if (reapplied.isNotEmpty()) Log.i(TAG, "Re-applied the block on ${reapplied.size} package(s)")
            if (stillShown.isNotEmpty()) {
                Log.w(TAG, "Could not re-apply the block on ${stillShown.size} package(s)")
            }
            // reapplied and stillShown always split eligible between them, so every attempted
            // package is reported exactly once.
            BlockedAppEnforceResult(reapplied = reapplied, failedToBlock = stillShown)
        }

    private fun isHidden(packageName: String): Boolean =
        runCatching { dpm.isApplicationHidden(admin, packageName) }.getOrDefault(false)

    /**
     * Flags of 0 ask only whether the package exists. Any error other than NameNotFoundException
     * propagates out of the pass.
     */
    private fun isResolvable(packageName: String): Boolean = try {
        context.packageManager.getApplicationInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    private companion object {
        const val TAG = "BlockedAppEnforcer"
    }
}

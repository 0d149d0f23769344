/*
 * Keeps a stored snapshot of installed package names, together with the build fingerprint it was
 * taken on, and treats packages missing from it as new. checkAfterBoot diffs the full package list
 * after a fingerprint change, while onPackageAdded handles one package at a time; both block only
 * launchable, system-flagged packages, and only when the feature is enabled and this app is device
 * owner. Blocking is skipped entirely while an applied route keeps preinstalled apps. Otherwise
 * exempt packages are removed, the rest are appended to the stored blocked list and the enforcer
 * is called. Every public entry point holds one mutex, so snapshot reads and writes never
 * interleave.
 */
package com.miratra.mdm.appblocker

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.routes.data.RouteRepository
import com.miratra.mdm.routes.domain.EmbeddedRouteApplier
import com.miratra.mdm.utils.FileLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Blocks user-facing preinstalled (system) apps that an Android system update
 * added. Apps present before the update are left alone.
 */
@Singleton
class SystemUpdateAppBlocker @Inject constructor(
    @ApplicationContext private val context: Context,
    private val dpm: DevicePolicyManager,
    private val preferencesManager: PreferencesManager,
    private val settingsRepository: SettingsRepository,
    private val blockedAppEnforcer: BlockedAppEnforcer,
    private val embeddedRouteApplier: EmbeddedRouteApplier,
    private val routeRepository: RouteRepository
) {

    /**
     * Serializes every read-modify-write of the snapshot keys. Kotlin's Mutex is not reentrant, so
     * private helpers called under it must not lock it again.
     */
    private val mutex = Mutex()

    /**
     * Defaults to true when nothing was ever saved.
     */
    val isEnabled: Boolean
        get() = preferencesManager.loadBoolean(KEY_ENABLED, true)

    /** Enabling the block records the current app list as the baseline for later diffs. */
    suspend fun setEnabled(enabled: Boolean) = mutex.withLock {
        preferencesManager.saveBoolean(KEY_ENABLED, enabled)
        // If the package query fails, the previous snapshot stays. Disabling leaves the snapshot
        // as it is.
        if (enabled) withContext(Dispatchers.IO) { installedPackages()?.let { recordSnapshot(it.keys) } }
    }

    /** Runs the after-boot check: diff the installed apps against the recorded snapshot. */
    suspend fun checkAfterBoot() = mutex.withLock {
        withContext(Dispatchers.IO) {
            val current = installedPackages()
            // Null covers both a failed and an empty query. Returning here keeps the old baseline
            // instead of overwriting it with nothing.
            if (current == null) {
                FileLogger.log(TAG, "Installed packages could not be read; check skipped.")
                return@withContext
            }
            val snapshot = preferencesManager.loadStringSet(KEY_SNAPSHOT, emptySet<String>())
            val snapshotBuild = preferencesManager.loadString(KEY_SNAPSHOT_BUILD, null)
            val currentBuild = Build.FINGERPRINT

            // With no baseline yet, everything present becomes the baseline. Apps installed before
            // the first check are therefore never counted as added.
            if (snapshot.isEmpty() || snapshotBuild == null) {
                FileLogger.log(TAG, "First check: recorded ${current.size} package(s), nothing blocked.")
                recordSnapshot(current.keys)
                return@withContext
            }

            // Only a changed fingerprint counts as an update. Example: the snapshot holds {a, b}
            // on build X and the device now has {a, b, c} on build Y, so c becomes a candidate if
            // it is system-flagged and launchable.
            if (snapshotBuild != currentBuild && isEnabled && dpm.isDeviceOwnerApp(context.packageName)) {
                val addedPackages = current.filterKeys { packageName -> packageName !in snapshot }
                FileLogger.log(
                    TAG,
                    "System update detected; ${addedPackages.size} package(s) were added by it."
                )
                val candidates = addedPackages.values.filter(::isUserFacingSystemApp).map { it.packageName }.toSet()
                block(candidates)
            }
            // The snapshot is refreshed even when nothing was blocked, so packages seen while
            // disabled or not device owner join the baseline and are not blocked later.
            recordSnapshot(current.keys)
        }
    }

    /** Checks a newly added package that is not yet part of the recorded snapshot. */
    suspend fun onPackageAdded(packageName: String) = mutex.withLock {
        withContext(Dispatchers.IO) {
            val snapshot = preferencesManager.loadStringSet(KEY_SNAPSHOT, emptySet<String>())
            // No baseline yet, or the package is already known (for example, an update to an
            // existing app).
            if (snapshot.isEmpty() || packageName in snapshot) return@withContext
            // Unreadable package info returns early without recording the package.
            val info = applicationInfo(packageName) ?: return@withContext
            // Packages of the selected routes are exempt but are still recorded below.
            val underEmbeddedRoute = packageName in routeRepository.selectedRoutePackages()
            if (!underEmbeddedRoute && isEnabled && dpm.isDeviceOwnerApp(context.packageName) &&
                isUserFacingSystemApp(info)
            ) {
                block(setOf(packageName))
            }
            // The package is recorded whether or not it was blocked, so a repeat event for it
            // returns early.
            preferencesManager.saveStringSet(KEY_SNAPSHOT, snapshot + packageName)
        }
    }

    /**
     * Either flag qualifies, and the package must have a launcher activity.
     */
    private fun isUserFacingSystemApp(info: ApplicationInfo): Boolean =
        (info.flags and SYSTEM_FLAGS) != 0 &&
            info.packageName in launchablePackages()

    private suspend fun block(candidates: Set<String>) {
        val routeIds = listOfNotNull(
            settingsRepository.getActiveEmbeddedRouteId(),
            settingsRepository.getNetworkOnlyRouteId()
        )
        // When either the active embedded route or the network-only route is applied and keeps
        // preinstalled apps, nothing is blocked. The caller still records the candidates in the
        // snapshot, so they are not reconsidered later.
        if (routeIds.any { id -> routeRepository.appliedRoute(id)?.keepsPreinstalledApps == true }) {
            FileLogger.log(
                TAG,
                "A route that keeps preinstalled apps is applied; ${candidates.size} app(s) left as they are."
            )
            return
        }
        val toBlock = candidates - embeddedRouteApplier.neverBlocked() -
            CriticalSystemPackages.ALL - context.packageName
        if (toBlock.isEmpty()) return
        // The blocked list is saved before enforcement, so it also holds the packages the enforcer
        // refused, which are only logged.
        settingsRepository.setBlockedAppPackages(settingsRepository.getBlockedAppPackages() + toBlock)
        val result = blockedAppEnforcer.enforce(toBlock)
        FileLogger.log(
            TAG,
            "Blocked app(s) added by a system update: " + toBlock.joinToString() +
                if (result.failedToBlock.isEmpty()) ""
                else "; refused: " + result.failedToBlock.joinToString()
        )
    }

    /** Every installed package on the device. Null when the PackageManager query failed or returned nothing. */
    private fun installedPackages(): Map<String, ApplicationInfo>? = runCatching {
        // Disabled and uninstalled-for-user packages are included, so a disabled preinstalled app
        // remains in the snapshot and is not seen as new when it comes back.
        val flags = PackageManager.MATCH_UNINSTALLED_PACKAGES or PackageManager.MATCH_DISABLED_COMPONENTS
        val installed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getInstalledApplications(
                PackageManager.ApplicationInfoFlags.of(flags.toLong())
            )
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getInstalledApplications(flags)
        }
        // An empty result becomes null, so callers never take it as a real baseline.
        installed.associateBy { it.packageName }.takeIf { it.isNotEmpty() }
    }.getOrNull()

    private fun applicationInfo(packageName: String): ApplicationInfo? = runCatching {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getApplicationInfo(
                packageName,
                PackageManager.ApplicationInfoFlags.of(0)
            )
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getApplicationInfo(packageName, 0)
        }
    }.getOrNull()

    /**
     * On failure the set is empty, so no app counts as user-facing and nothing is blocked.
     */
    private fun launchablePackages(): Set<String> = runCatching {
        val intent = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
        context.packageManager.queryIntentActivities(
            intent,
            PackageManager.MATCH_ALL or PackageManager.MATCH_DISABLED_COMPONENTS
        )
            .mapNotNull { it.activityInfo?.packageName }
            .toSet()
    }.getOrDefault(emptySet())

    private fun recordSnapshot(packages: Set<String>) {
        preferencesManager.saveStringSet(KEY_SNAPSHOT, packages)
        // The fingerprint is stored with the set, so the next boot can tell whether the build
        // changed.
        preferencesManager.saveString(KEY_SNAPSHOT_BUILD, Build.FINGERPRINT)
    }

    private companion object {
        const val TAG = "SystemUpdateApps"

        private const val KEY_ENABLED = "block_system_update_apps"

        /** Package names recorded at the last check. */
        private const val KEY_SNAPSHOT = "known_packages_snapshot"

        /** Build fingerprint the snapshot was taken against. */
        private const val KEY_SNAPSHOT_BUILD = "known_packages_build"

        const val SYSTEM_FLAGS = ApplicationInfo.FLAG_SYSTEM or
            ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
    }
}

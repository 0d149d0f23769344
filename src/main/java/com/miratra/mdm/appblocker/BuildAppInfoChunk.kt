/*
 * Turns a chunk of installed ApplicationInfo records into AppInfo rows for the app blocker list.
 * The blocked, launcher and suspended flags come from membership of the package name in the sets
 * the caller passes in, while removability comes from RemovablePackagePolicy. The label and icon
 * are loaded through the PackageManager for every entry, so the cost grows with the chunk size.
 */
package com.miratra.mdm.appblocker

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.miratra.mdm.ministore.inventory.RemovablePackagePolicy

private suspend fun buildAppInfoChunk(
    chunk: List<ApplicationInfo>,
    manager: PackageManager,
    blockedAppPackages: Set<String>,
    launcherPackages: Set<String>,
    suspendedAppPackages: Set<String>
): List<AppInfo> = chunk.map { installed ->
        val label = installed.loadLabel(manager).toString()
        val pkg = installed.packageName
        val icon = installed.loadIcon(manager)

        val isBlocked = installed.packageName in blockedAppPackages
        // FLAG_SYSTEM is also set on updated system apps, so they count as system here too.
        val isSystem = (installed.flags and ApplicationInfo.FLAG_SYSTEM) != 0
        val hasLaunchIntent = installed.packageName in launcherPackages
        val isSuspended = installed.packageName in suspendedAppPackages

        val isRemovable = RemovablePackagePolicy.isRemovable(manager, installed.packageName)
        // The factory-image test only runs for removable packages, so non-removable ones report
        // false.
        val isFactoryImageOnly = isRemovable && RemovablePackagePolicy.isFactoryImageOnly(installed)
        val isInternal = RemovablePackagePolicy.isInternalComponent(installed, launcherPackages)
        // canUninstall holds only for removable packages that are not factory-image-only.
        AppInfo(
            appName = label,
            packageName = pkg,
            icon = icon,
            isBlocked = isBlocked,
            isSystemApp = isSystem,
            isLauncherApp = hasLaunchIntent,
            isSuspended = isSuspended,
            isInstalled = true,
            canUninstall = isRemovable && !isFactoryImageOnly,
            isInternalComponent = isInternal,
        )
    }

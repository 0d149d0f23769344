/*
 * Builds AppInfo entries for every installed app except this package, loading them concurrently in
 * the given scope and returning them sorted by lowercased label. Each entry's flags come from
 * membership checks against the three package sets passed in.
 */
package com.miratra.mdm.appblocker

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Kendi paketi dışındaki uygulamaları 40'lık gruplar halinde paralel yükler ve sıralar.
 */
internal suspend fun loadInstalledApps(
    scope: CoroutineScope,
    allInstalledAppsInfo: List<ApplicationInfo>,
    pm: PackageManager,
    blockedAppPackages: Set<String>,
    launcherPackages: Set<String>,
    suspendedAppPackages: Set<String>
): List<AppInfo> {
    // Matches only the exact package name and returns a new list.
    val safeApps = allInstalledAppsInfo.filter { it.packageName != "com.miratra.mdm" }
    // Example: 95 apps make chunks of 40, 40 and 15, so three async jobs run, and awaitAll fails
    // if any of them fails.
    return safeApps
        .chunked(40)
        .map { chunk ->
            scope.async {
                // Label and icon loading happen inside each async job.
                chunk.map { appInfo ->
                    val packageName = appInfo.packageName
                    // canUninstall keeps its default, the negation of isSystemApp.
                    AppInfo(
                        appName = appInfo.loadLabel(pm).toString(),
                        packageName = packageName,
                        icon = appInfo.loadIcon(pm),
                        isBlocked = packageName in blockedAppPackages,
                        isSystemApp = (appInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0,
                        isLauncherApp = packageName in launcherPackages,
                        isSuspended = packageName in suspendedAppPackages
                    )
                }
            }
        }
        .awaitAll()
        .flatten()
        .sortedBy { it.appName.lowercase() }
}

/*
 * Builds the list of apps an operator can pick: launcher apps first, then system apps without a
 * launcher entry, each group sorted by lowercase label and excluding this app itself. Any failure
 * yields an empty list, while a failure in the system-app pass drops only that group.
 */
package com.miratra.mdm.routes.ui

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

suspend fun EmbeddedRoutesViewModel.collectPickableApps(): List<PickableApp> = runCatching {
    val pm = context.packageManager
    // A package with several launcher activities collapses to one entry through distinctBy.
    val launcherActivities = pm
        .queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
            PackageManager.MATCH_ALL,
        )
        .mapNotNull { it.activityInfo?.applicationInfo }
        .distinctBy { it.packageName }
        .filter { it.packageName != context.packageName }

    val launcherApps = launcherActivities.map { appInfo ->
        PickableApp(
            packageName = appInfo.packageName,
            label = appInfo.loadLabel(pm).toString(),
            icon = runCatching { appInfo.loadIcon(pm) }.getOrNull(),
        )
    }.sortedBy { it.label.lowercase() }

    // Дополнительно добавляем системные приложения, которых нет среди приложений лаунчера.
    val alreadyListed = launcherApps.mapTo(HashSet()) { it.packageName }
    // The alreadyListed set keeps a system app that also has a launcher activity from appearing
    // twice.
    val installedApps = runCatching {
        pm.getInstalledApplications(0)
            .mapNotNull { info ->
                if ((info.flags and ApplicationInfo.FLAG_SYSTEM) == 0) return@mapNotNull null
                if (info.packageName == context.packageName) return@mapNotNull null
                if (info.packageName in alreadyListed) return@mapNotNull null
                PickableApp(
                    packageName = info.packageName,
                    label = info.loadLabel(pm).toString(),
                    icon = runCatching { info.loadIcon(pm) }.getOrNull(),
                    isSystemComponent = true,
                )
            }
            .sortedBy { it.label.lowercase() }
    }.getOrDefault(emptyList())

    // The two lists are joined, not re-sorted, so system entries always follow every launcher
    // entry.
    launcherApps + installedApps
}.getOrDefault(emptyList())

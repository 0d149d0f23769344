package com.miratra.mdm.routes.domain

import android.content.ComponentName

import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.appblocker.PendingRemovalGuard
import com.miratra.mdm.utils.log.Log

/**
 * Restricts a package that was just installed, following the active embedded route.
 *
 * The route's site restriction is applied first. If the package belongs to the route and either
 * that restriction succeeded or the route has no site profile, the package is left alone. Packages
 * in [EmbeddedRouteApplier.neverBlocked] are left alone too. Otherwise, when the package can be
 * withdrawn and this app is device owner, it is added to the blocked packages and hidden.
 */
internal suspend fun EmbeddedRouteApplier.enforceOnNewPackage(packageName: String) {
    // A failed site restriction is logged, not rethrown, so withdrawal can still go ahead.
    val widenedToAllTraffic = try {
        siteRestriction.enforceOnNewPackage(packageName)
        false
    } catch (e: Throwable) {
        Log.w("EmbeddedRouteApplier", "could not limit new package $packageName to its sites: ${e.message}")
        true
    }
    // A package that is being removed is not touched.
    if (PendingRemovalGuard.isPending(packageName)) {
        Log.i("EmbeddedRouteApplier", "left $packageName alone: its removal is in progress")
        return
    }
    val entry = settingsRepository.getActiveEmbeddedRouteId() ?: return
    val route = routeRepository.appliedRoute(entry) ?: return
    // A route package is still withdrawn when its site restriction failed and the route has a site
    // profile, because it is then not limited to those sites.
    val expectedBySite = packageName in route.packageNames && !(widenedToAllTraffic && route.siteProfileId != null)
    if (expectedBySite || packageName in neverBlocked()) return
    if (packageName !in withdrawablePackages(route.keepsPreinstalledApps)) return
    // Hiding a package needs device owner rights.
    if (!devicePolicyManager.isDeviceOwnerApp(context.packageName)) return
    val admin = MiraTraDeviceAdminReceiver.getComponentName(context)
    // Remember packages that the route added to the blocked set itself.
    if (packageName !in settingsRepository.getBlockedAppPackages()) {
        saveRouteAdded(routeAdded() + packageName)
    }
    settingsRepository.setBlockedAppPackages(settingsRepository.getBlockedAppPackages() + packageName)
    // If hiding fails, the package stays in the blocked set.
    try {
        devicePolicyManager.setApplicationHidden(admin, packageName, true)
    } catch (e: Throwable) {
        Log.w("EmbeddedRouteApplier", "could not hide new package $packageName: ${e.message}")
    }
    Log.i("EmbeddedRouteApplier", "route $entry withdrew newly installed $packageName")
}

package com.miratra.mdm.routes.domain

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.network.NetworkGuardCoordinator
import com.miratra.mdm.network.NetworkGuardOwner
import com.miratra.mdm.network.TunnelMode
import com.miratra.mdm.routes.data.RouteRepository
import com.miratra.mdm.routes.model.EmbeddedRoute
import com.miratra.mdm.services.BlockerVpnService
import com.miratra.mdm.utils.log.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Applies a route to the device in network-only mode.
 */
@Singleton
class RouteNetworkApplier @Inject constructor(
    @ApplicationContext private val context: Context,
    private val devicePolicyManager: DevicePolicyManager,
    private val settingsRepository: SettingsRepository,
    private val routeRepository: RouteRepository,
    private val siteRestriction: RouteSiteRestriction
) {
    /**
     * The route currently controlling the network, or null.
     *
     * When the VPN slot belongs to another network mechanism, a stored id is
     * stale and is cleared instead.
     */
    suspend fun activeRouteId(): String? = withContext(Dispatchers.IO) {
        val stored = settingsRepository.getNetworkOnlyRouteId()
        // A stored id survives only while the route still holds its network feature; a missing id
        // is returned as null without touching settings. A stale id is cleared once, so later
        // calls return null without logging again.
        if (NetworkGuardCoordinator.isFeatureEnabled(context, NetworkGuardOwner.ROUTE_NETWORK_ONLY) || stored == null) {
            stored
        } else {
            Log.i(TAG, "clearing route $stored: another network mechanism took the VPN slot")
            settingsRepository.setNetworkOnlyRouteId(null)
            null
        }
    }

    /**
     * Packages that get through the tunnel while this route runs.
     */
    suspend fun exemptPackages(): Set<String> {
        val routeId = activeRouteId() ?: return emptySet()
        val route = routeRepository.appliedRoute(routeId) ?: return emptySet()

        val autoExempt = if (route.keepsPreinstalledApps) preinstalledPackages() else emptySet()

        // The app's own package is always exempt. Set union drops a package that appears in more
        // than one source.
        return siteRestriction.limitedPackages(route) + autoExempt + context.packageName
    }

    // Installed apps flagged as system or updated system apps
    private fun preinstalledPackages(): Set<String> = runCatching {
        val installed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getInstalledApplications(PackageManager.ApplicationInfoFlags.of(0))
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getInstalledApplications(0)
        }
        // Either flag matches, so a preinstalled app that was later updated is still kept. If
        // listing the apps fails, nothing is auto-exempted and no error is raised.
        installed
            .filter { it.flags and SYSTEM_FLAGS != 0 }
            .mapTo(mutableSetOf()) { it.packageName }
    }.getOrDefault(emptySet())

    /**
     * Throws [IllegalArgumentException] with a Hebrew message when this route
     * cannot be applied in the current state.
     */
    suspend fun apply(route: EmbeddedRoute) = withContext(Dispatchers.IO) {
        val admin = MiraTraDeviceAdminReceiver.getComponentName(context)

        require(devicePolicyManager.isDeviceOwnerApp(context.packageName)) {
            "האפליקציה אינה מוגדרת כמנהלת המכשיר, ולכן לא ניתן להגביל את הרשת"
        }

        // An app-blocking route is already active.
        require(settingsRepository.getActiveEmbeddedRouteId() == null) {
            "מסלול שחוסם אפליקציות פעיל כרגע. יש להסיר אותו לפני החלת חסימת רשת."
        }
        // Netfree-only mode holds the network connection.
        require(!NetworkGuardCoordinator.isFeatureEnabled(context, NetworkGuardOwner.NETFREE_GUARD)) {
            "מצב נטפרי בלבד פעיל ומחזיק את חיבור הרשת. יש לכבות אותו לפני החלת חסימת רשת."
        }
        // Another app is set as the always-on VPN.
        require(
            NetworkGuardCoordinator.foreignAlwaysOnVpnPackage(
                context, devicePolicyManager, admin
            ) == null
        ) {
            "VPN אחר מוגדר כקבוע במכשיר. יש לכבות אותו לפני החלת חסימת רשת."
        }

        // Read before the new id is stored below. If the old route no longer resolves, its site is
        // null and nothing is lifted.
        val previous = settingsRepository.getNetworkOnlyRouteId()
        val previousSite = previous?.let { routeRepository.appliedRoute(it)?.siteProfileId }

        // The previous route's site limit is lifted when the new route uses a different site.
        if (previousSite != null && previousSite != route.siteProfileId) {
            siteRestriction.release(previousSite)
        }

        // Built-in routes remember their package selection.
        if (!route.isCustom) routeRepository.saveSelection(route.id, route.packageNames)

        // The id is stored before the slot is claimed, and is cleared again if the claim is
        // refused.
        settingsRepository.setNetworkOnlyRouteId(route.id)
        // Only the route gets through; everything else is blocked.
        NetworkGuardCoordinator.setTunnelMode(context, TunnelMode.BLOCK_EXCEPT_ROUTE)

        val exempt = route.packageNames + context.packageName
        val claimed = NetworkGuardCoordinator.claim(
            context, devicePolicyManager, admin,
            NetworkGuardOwner.ROUTE_NETWORK_ONLY,
            true,
            setOf(context.packageName)
        )
        if (!claimed) {
            // The VPN slot was not granted: drop the stored route and restore the tunnel mode.
            settingsRepository.setNetworkOnlyRouteId(null)
            // Undo the BLOCK_EXCEPT_ROUTE mode set above. A remaining owner gets its own mode
            // back; with no owner the mode is cleared.
            if (NetworkGuardCoordinator.hasOwner(context, devicePolicyManager, admin)) {
                NetworkGuardCoordinator.syncTunnelMode(context, devicePolicyManager, admin)
            } else {
                NetworkGuardCoordinator.clearTunnelMode(context)
            }
            throw IllegalStateException("אנדרואיד דחה את ההגדרה של חיבור ה-VPN הקבוע")
        }

        // A failure here undoes the whole route before it is rethrown.
        val siteFailure = runCatching { siteRestriction.apply(route) }.exceptionOrNull()
        if (siteFailure != null) {
            // Release clears the id, the slot and the service. Its own failure is only logged, so
            // the site error is the one rethrown.
            runCatching { release() }.onFailure {
                Log.w(TAG, "could not undo the route: ${it.message}")
            }
            throw siteFailure
        }

        startService("com.miratra.mdm.firewall.ACTION_REBUILD_INTERFACE")
        Log.i(TAG, "network-only route ${route.id} applied, ${exempt.size} package(s) exempt")
    }

    suspend fun release() = withContext(Dispatchers.IO) {
        val admin = MiraTraDeviceAdminReceiver.getComponentName(context)
        // Read the site before the id is cleared below, because the site is found through the
        // stored route id.
        val activeSite = settingsRepository.getNetworkOnlyRouteId()
            ?.let { routeRepository.appliedRoute(it)?.siteProfileId }

        settingsRepository.setNetworkOnlyRouteId(null)

        // The refusal check runs only when this route owns the slot. If another owner holds the
        // slot, or nobody does, release is skipped and cleanup still goes on.
        if (NetworkGuardCoordinator.isOwnedBy(
                context, devicePolicyManager, admin, NetworkGuardOwner.ROUTE_NETWORK_ONLY
            ) &&
            !NetworkGuardCoordinator.release(
                context, devicePolicyManager, admin, NetworkGuardOwner.ROUTE_NETWORK_ONLY
            )
        ) {
            // Only reached when the slot is held under *our* name but the
            // request is refused.
            throw IllegalArgumentException("אנדרואיד דחה את ביטול חיבור ה-VPN הקבוע")
        }

        // Runs on every path that gets here, whether or not the slot was ours.
        NetworkGuardCoordinator.standDown(context, NetworkGuardOwner.ROUTE_NETWORK_ONLY)

        // Rebuild the tunnel for a remaining owner, otherwise stop the VPN service.
        if (NetworkGuardCoordinator.hasOwner(context, devicePolicyManager, admin)) {
            startService("com.miratra.mdm.firewall.ACTION_REBUILD_INTERFACE")
        } else {
            startService("com.miratra.mdm.firewall.ACTION_STOP")
        }

        // Lift the route's site limit; a failure is only logged.
        activeSite?.let { site ->
            runCatching { siteRestriction.release(site) }.onFailure {
                Log.w(TAG, "could not lift the site limit $site: ${it.message}")
            }
        }
        Log.i(TAG, "network-only route released")
    }

    private fun startService(action: String) {
        val intent = Intent(context, BlockerVpnService::class.java).apply {
            this.action = action
        }
        // Stopping uses a plain start. The other actions use startForegroundService, which obliges
        // the service to enter the foreground promptly once started that way.
        if (action == "com.miratra.mdm.firewall.ACTION_STOP") {
            context.startService(intent)
        } else {
            ContextCompat.startForegroundService(context, intent)
        }
    }

    companion object {
        private const val SYSTEM_FLAGS = ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
        private const val TAG = "RouteNetworkApplier"
    }
}

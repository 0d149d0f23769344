package com.miratra.mdm.routes.domain

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.telecom.TelecomManager
import android.view.inputmethod.InputMethodManager
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.appblocker.CriticalSystemPackages
import com.miratra.mdm.appblocker.PendingRemovalGuard
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.routes.data.RouteRepository
import com.miratra.mdm.routes.model.EmbeddedRoute
import com.miratra.mdm.utils.log.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Applies a route to the device in app mode: every app outside the route
 * and the device's essential apps is added to the blocked apps and hidden.
 *
 * The blocked set from before the route is kept as the route's snapshot, and
 * the packages the route added to it are kept apart, so [release] gives back
 * exactly what the route took.
 */
@Singleton
class EmbeddedRouteApplier @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val devicePolicyManager: DevicePolicyManager,
    internal val settingsRepository: SettingsRepository,
    internal val preferencesManager: PreferencesManager,
    internal val routeRepository: RouteRepository,
    internal val siteRestriction: RouteSiteRestriction
) {
    /** The route currently applied in app mode, or null. */
    suspend fun activeRouteId(): String? = settingsRepository.getActiveEmbeddedRouteId()

    /**
     * Throws [IllegalArgumentException] with a Hebrew message when the route
     * cannot be applied in the current state, and rethrows a failed site
     * restriction before any app is hidden.
     */
    suspend fun apply(route: EmbeddedRoute): EmbeddedRouteResult = withContext(Dispatchers.IO) {
        require(devicePolicyManager.isDeviceOwnerApp(context.packageName)) {
            "האפליקציה אינה מוגדרת כמנהלת המכשיר, ולכן לא ניתן להחיל את המסלול"
        }
        // A network-only route holds the network and exempts its own apps.
        require(settingsRepository.getNetworkOnlyRouteId() == null) {
            "מסלול חסימת רשת פעיל כרגע. יש להסיר אותו לפני החלת מסלול שחוסם אפליקציות."
        }

        // A route already in force is given back first, so the snapshot below is the blocked set
        // from before any route.
        if (settingsRepository.getActiveEmbeddedRouteId() != null) release()

        // Applied before anything is hidden: a failure here leaves the apps as they are.
        siteRestriction.apply(route)

        // Built-in routes remember their package selection, so the stored id resolves to the
        // same packages later.
        if (!route.isCustom) routeRepository.saveSelection(route.id, route.packageNames)

        val blocked = settingsRepository.getBlockedAppPackages()
        settingsRepository.setEmbeddedRouteBlockedSnapshot(blocked)
        // Already blocked packages stay the blocker's; a package being removed is not touched.
        val toHide = (withdrawablePackages(route.keepsPreinstalledApps) - route.packageNames -
            neverBlocked() - blocked).filterNotTo(linkedSetOf(), PendingRemovalGuard::isPending)

        // Recorded before hiding, so a package that fails to hide still stays in the blocked set
        // and is given back by release().
        saveRouteAdded(toHide)
        settingsRepository.setBlockedAppPackages(blocked + toHide)
        preferencesManager.saveString(KEY_ACTIVE_ROUTE, route.id)

        val admin = MiraTraDeviceAdminReceiver.getComponentName(context)
        val failed = toHide.filterNot { setHidden(admin, it, true) }
        Log.i(TAG, "route ${route.id} applied, ${toHide.size - failed.size} app(s) hidden, ${failed.size} failed")
        EmbeddedRouteResult(affected = toHide.size - failed.size, failed = failed)
    }

    /**
     * Shows again what the route hid, takes those packages off the blocked
     * set and lifts the route's site limit. A package that could not be shown
     * again stays in the blocked set.
     */
    suspend fun release(): EmbeddedRouteResult = withContext(Dispatchers.IO) {
        val routeId = settingsRepository.getActiveEmbeddedRouteId()
            ?: return@withContext EmbeddedRouteResult(affected = 0, failed = emptyList())
        // Read before the id is cleared below, because the site is found through the stored id.
        val site = routeRepository.appliedRoute(routeId)?.siteProfileId

        val admin = MiraTraDeviceAdminReceiver.getComponentName(context)
        val added = routeAdded()
        // A package that is gone from the device reads as not hidden, so it does not count as
        // failed.
        val failed = added.filter { !setHidden(admin, it, false) && isHidden(admin, it) }
        settingsRepository.setBlockedAppPackages(settingsRepository.getBlockedAppPackages() - (added - failed.toSet()))
        saveRouteAdded(emptySet())
        settingsRepository.setEmbeddedRouteBlockedSnapshot(emptySet())
        preferencesManager.saveString(KEY_ACTIVE_ROUTE, null)

        // Lift the route's site limit; a failure is only logged.
        site?.let { profileId ->
            runCatching { siteRestriction.release(profileId) }.onFailure {
                Log.w(TAG, "could not lift the site limit $profileId: ${it.message}")
            }
        }
        Log.i(TAG, "route $routeId released, ${added.size - failed.size} app(s) shown, ${failed.size} failed")
        EmbeddedRouteResult(affected = added.size - failed.size, failed = failed)
    }

    /** Re-applies the site limit of the active route; nothing when no route is applied. */
    suspend fun reassertSiteLimit() {
        val routeId = activeRouteId() ?: return
        siteRestriction.reassert(routeId)
    }

    /**
     * Packages a route never withdraws: this app, the critical system
     * packages, every home app, the default dialer and the enabled keyboards.
     */
    fun neverBlocked(): Set<String> {
        val pm = context.packageManager
        val kept = linkedSetOf(context.packageName)
        kept += CriticalSystemPackages.ALL
        // A failed query only leaves that group out.
        runCatching {
            val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
            pm.queryIntentActivities(home, PackageManager.MATCH_ALL)
                .mapNotNullTo(kept) { it.activityInfo?.packageName }
        }
        runCatching {
            (context.getSystemService(Context.TELECOM_SERVICE) as? TelecomManager)
                ?.defaultDialerPackage
                ?.let(kept::add)
        }
        runCatching {
            context.getSystemService(InputMethodManager::class.java)
                ?.enabledInputMethodList
                ?.mapTo(kept) { it.packageName }
        }
        return kept
    }

    /**
     * Installed apps that have a launcher entry, without this app. When
     * [keepsPreinstalled] is true, preinstalled (system) apps are left out.
     */
    internal fun withdrawablePackages(keepsPreinstalled: Boolean): Set<String> = runCatching {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        context.packageManager.queryIntentActivities(launcher, PackageManager.MATCH_ALL)
            .mapNotNull { it.activityInfo?.applicationInfo }
            .filterNot { keepsPreinstalled && it.flags and SYSTEM_FLAGS != 0 }
            .mapTo(linkedSetOf()) { it.packageName } - context.packageName
    }.getOrDefault(emptySet())

    /** Packages the route added to the blocked set itself. */
    internal fun routeAdded(): Set<String> = preferencesManager.loadStringSet(KEY_ROUTE_ADDED, emptySet())

    internal fun saveRouteAdded(packages: Set<String>) {
        preferencesManager.saveStringSet(KEY_ROUTE_ADDED, packages.toSet())
    }

    /**
     * How [packageName] stands on the device. A package uninstalled for this
     * user counts as restorable only when it is part of the system image.
     */
    suspend fun presenceOf(packageName: String): RouteAppPresence = withContext(Dispatchers.IO) {
        val info = applicationInfo(packageName) ?: return@withContext RouteAppPresence.ABSENT
        when {
            info.flags and ApplicationInfo.FLAG_INSTALLED == 0 ->
                if (info.flags and ApplicationInfo.FLAG_SYSTEM != 0) RouteAppPresence.RESTORABLE_FROM_IMAGE
                else RouteAppPresence.ABSENT
            // Installed without any code: a stand-in that needs the real build.
            info.flags and ApplicationInfo.FLAG_HAS_CODE == 0 -> RouteAppPresence.PLACEHOLDER_INSTALLED
            else -> RouteAppPresence.PRESENT
        }
    }

    /**
     * Reinstalls for this user a package that is still in the system image.
     * Returns false when that was refused or failed (it needs API 28 and
     * device owner rights).
     */
    suspend fun restoreFromSystemImage(packageName: String): Boolean = withContext(Dispatchers.IO) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return@withContext false
        runCatching {
            devicePolicyManager.installExistingPackage(
                MiraTraDeviceAdminReceiver.getComponentName(context),
                packageName
            )
        }.onFailure {
            Log.w(TAG, "could not restore $packageName from the system image: ${it.message}")
        }.getOrDefault(false)
    }

    /** Any throwable counts as a failure for that package alone. */
    private fun setHidden(admin: ComponentName, packageName: String, hidden: Boolean): Boolean = try {
        devicePolicyManager.setApplicationHidden(admin, packageName, hidden)
    } catch (e: Throwable) {
        Log.w(TAG, "could not set $packageName hidden=$hidden: ${e.message}")
        false
    }

    /** A failed read counts as still hidden. */
    private fun isHidden(admin: ComponentName, packageName: String): Boolean =
        runCatching { devicePolicyManager.isApplicationHidden(admin, packageName) }.getOrDefault(true)

    /**
     * MATCH_UNINSTALLED_PACKAGES also finds packages uninstalled for this user; an unknown
     * package throws NameNotFoundException, which becomes null here.
     */
    private fun applicationInfo(packageName: String): ApplicationInfo? = runCatching {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getApplicationInfo(
                packageName,
                PackageManager.ApplicationInfoFlags.of(PackageManager.MATCH_UNINSTALLED_PACKAGES.toLong())
            )
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES)
        }
    }.getOrNull()

    private companion object {
        const val TAG = "EmbeddedRouteApplier"
        /** Read by SettingsRepository.getActiveEmbeddedRouteId. */
        const val KEY_ACTIVE_ROUTE = "active_embedded_route_id"
        /** Packages the route added to the blocked set. */
        const val KEY_ROUTE_ADDED = "embedded_route_added"
        const val SYSTEM_FLAGS = ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
    }
}

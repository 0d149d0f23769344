package com.miratra.mdm.routes.domain

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Build

import androidx.core.content.ContextCompat

import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.features.impl.BlockInternetVpnFeature
import com.miratra.mdm.firewall.data.FirewallPolicyRepository
import com.miratra.mdm.firewall.engine.RuleEvaluator
import com.miratra.mdm.firewall.model.FirewallPolicyMode
import com.miratra.mdm.firewall.model.FirewallProtocol
import com.miratra.mdm.firewall.model.FirewallRule
import com.miratra.mdm.firewall.model.FirewallRuleAction
import com.miratra.mdm.firewall.model.FirewallRuleType
import com.miratra.mdm.firewall.model.FirewallTrack
import com.miratra.mdm.firewall.model.FirewallTrackCatalog
import com.miratra.mdm.network.NetworkGuardCoordinator
import com.miratra.mdm.network.NetworkGuardOwner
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
 * Limits every app of a route's site profile to the profile's domains, by
 * writing one ALLOW rule per (app, domain) into the app firewall's tables.
 */
@Singleton
class RouteSiteRestriction @Inject constructor(
    @ApplicationContext private val context: Context,
    private val devicePolicyManager: DevicePolicyManager,
    private val settingsRepository: SettingsRepository,
    private val firewallRepository: FirewallPolicyRepository,
    private val routeRepository: RouteRepository,
    private val preferencesManager: PreferencesManager,
) {
    /** Writes the route's site rules and turns the firewall on for them. */
    suspend fun apply(route: EmbeddedRoute) = withContext(Dispatchers.IO) {
        // A null plan means the route has no site profile or none of its apps are installed, so
        // the firewall is left untouched.
        val plan = prepare(route)
        if (plan != null) activate(plan)
    }

    /**
     * Writes the site-profile rules for the route's installed packages and
     * returns the plan to activate, or null when the route has no site
     * profile or none of its apps are installed.
     */
    suspend fun prepare(route: EmbeddedRoute): SiteLimitPlan? = withContext(Dispatchers.IO) {
        val profile = profileOf(route) ?: return@withContext null
        // Keeps the route's order and drops duplicates. Packages that are not installed are
        // skipped, so they get no rules.
        val packages = route.packageNames.filterTo(linkedSetOf(), ::isInstalled)
        if (packages.isEmpty()) return@withContext null
        writeRules(profile, packages)
    }

    /**
     * Enables the firewall for the plan. If that fails, the plan's rules and
     * newly added selections are removed again and the failure is rethrown.
     */
    suspend fun activate(plan: SiteLimitPlan) = withContext(Dispatchers.IO) {
        // On failure, the plan's rules are cleared from every plan package. Only the selections
        // this plan added are dropped; packages that already had a policy stay selected.
        runCatching { enableFirewall() }.onFailure {
            for (packageName in plan.packages) firewallRepository.clearTrackRules(packageName)
            if (plan.newlySelected.isNotEmpty()) {
                val snapshot = firewallRepository.loadSnapshot()
                // For example, with selection {a, b, c} and newlySelected {c}, the selection
                // becomes {a, b}.
                firewallRepository.replaceSelectedPackages(snapshot.selectedPackages - plan.newlySelected)
            }
            throw IllegalStateException(
                "לא ניתן להפעיל את חומת האש כדי להגביל את הדפדפן לאתרי המסלול, ולכן המסלול לא הוחל",
                it,
            )
        }
        // Recorded only after the firewall is on. release() relies on this set to know which
        // selections the site lock added.
        preferencesManager.saveStringSet(
            KEY_SELECTED_PACKAGES,
            preferencesManager.loadStringSet(KEY_SELECTED_PACKAGES, emptySet()) + plan.newlySelected,
        )
        // When the app firewall was not running before, release() may turn it off again once
        // nothing is selected.
        if (!plan.firewallWasRunning) preferencesManager.saveBoolean(KEY_FIREWALL_ENABLED, true)
        requestRuleReload()
        Log.i(TAG, "site profile ${plan.profile.id} applied to ${plan.packages.size} app(s)")
    }

    /**
     * Re-applies the site profile of one applied route from its current
     * package list.
     */
    suspend fun reassert(routeId: String) = withContext(Dispatchers.IO) {
        val route = routeRepository.appliedRoute(routeId) ?: return@withContext
        apply(route)
        // The network-only route's interface has to follow its app set.
        if (routeId == settingsRepository.getNetworkOnlyRouteId()) {
            startService("com.miratra.mdm.firewall.ACTION_REBUILD_INTERFACE")
        }
    }

    /**
     * True when the route has no site profile, or every installed package of
     * the route is under the profile's lock.
     */
    suspend fun isInForce(route: EmbeddedRoute): Boolean = withContext(Dispatchers.IO) {
        if (route.siteProfileId == null) return@withContext true
        val installed = route.packageNames.filterTo(linkedSetOf(), ::isInstalled)
        // Uninstalled packages do not count. A route with none installed is in force.
        limitedPackages(route).containsAll(installed)
    }

    /**
     * Which of a route's packages are selected in the firewall with an
     * ALLOWLIST policy and carry rules of the route's own site profile.
     * All packages when the route has no site profile; none when the app
     * firewall does not own the network guard.
     */
    suspend fun limitedPackages(route: EmbeddedRoute): Set<String> = withContext(Dispatchers.IO) {
        val profile = route.siteProfileId ?: return@withContext route.packageNames
        // Rules only take effect while the app firewall owns the network guard, so otherwise no
        // package counts as limited.
        if (!NetworkGuardCoordinator.isOwnedBy(
                context,
                devicePolicyManager,
                MiraTraDeviceAdminReceiver.getComponentName(context),
                NetworkGuardOwner.APP_FIREWALL,
            )
        ) return@withContext emptySet()
        val source = FirewallTrackCatalog.ruleSource(profile)
        val snapshot = firewallRepository.loadSnapshot()
        route.packageNames.filterTo(linkedSetOf()) { packageName ->
            packageName in snapshot.selectedPackages &&
                snapshot.policies[packageName]?.policyMode == FirewallPolicyMode.ALLOWLIST &&
                snapshot.rulesByPackage[packageName].orEmpty().any { it.source == source }
        }
    }

    /**
     * Lifts the site lock: removes the profile's rules from every package
     * that carries them, drops the selections the site lock added that have
     * no rules left, and turns the firewall off again when the site lock
     * turned it on and nothing is selected any more.
     */
    suspend fun release(profileId: String) = withContext(Dispatchers.IO) {
        val source = FirewallTrackCatalog.ruleSource(profileId)
        // Collected before clearing, because the rules that identify these packages are gone
        // afterwards.
        val owned = firewallRepository.loadSnapshot().rulesByPackage
            .filterValues { rules -> rules.any { it.source == source } }
        for (packageName in owned.keys) firewallRepository.clearTrackRules(packageName)
        val siteSelected = preferencesManager.loadStringSet(KEY_SELECTED_PACKAGES, emptySet())
        val snapshot = firewallRepository.loadSnapshot()
        // Only site-added selections with no rules of any source left are unselected. Packages
        // that still carry other rules stay selected.
        val surplus = siteSelected.filterTo(linkedSetOf()) { packageName ->
            snapshot.rulesByPackage[packageName].orEmpty().isEmpty()
        }
        if (surplus.isNotEmpty()) {
            firewallRepository.replaceSelectedPackages(snapshot.selectedPackages - surplus)
        }
        // The record is emptied even for packages that stayed selected, so later releases no
        // longer treat them as site-added.
        preferencesManager.saveStringSet(KEY_SELECTED_PACKAGES, emptySet())

        // The flag is read and reset together, so only the first release after a site lock turned
        // the firewall on can turn it off.
        val firewallWasRunning = preferencesManager.loadBoolean(KEY_FIREWALL_ENABLED, false)
        preferencesManager.saveBoolean(KEY_FIREWALL_ENABLED, false)
        // A fresh snapshot, because replaceSelectedPackages just changed the selection.
        if (firewallWasRunning && firewallRepository.loadSnapshot().selectedPackages.isEmpty()) {
            // Nothing left to enforce: turn the firewall back off.
            settingsRepository.setFeatureState(BlockInternetVpnFeature.id, false)
            BlockInternetVpnFeature.applyPolicy(
                context,
                devicePolicyManager,
                MiraTraDeviceAdminReceiver.getComponentName(context),
                false,
            )
        } else if (owned.isNotEmpty() || surplus.isNotEmpty()) {
            val active = settingsRepository.getFeatureState(BlockInternetVpnFeature.id)
            // A null result from VpnService.prepare means VPN consent is already granted. The
            // service is restarted only then, so it picks up the removed rules.
            if (active && VpnService.prepare(context) == null) {
                startService("com.miratra.mdm.firewall.ACTION_START")
            }
        }
        Log.i(TAG, "site profile $profileId released from ${owned.size} app(s)")
    }

    /**
     * A package was just installed: bring it under the site lock of each
     * applied route that lists it and has no rules of its profile on it yet.
     */
    suspend fun enforceOnNewPackage(packageName: String) = withContext(Dispatchers.IO) {
        val networkOnlyRouteId = settingsRepository.getNetworkOnlyRouteId()
        // Null ids are dropped. If both ids name the same route, the second pass finds the rules
        // already present and writes nothing.
        val candidates = listOfNotNull(settingsRepository.getActiveEmbeddedRouteId(), networkOnlyRouteId)
        for (routeId in candidates) {
            val route = routeRepository.appliedRoute(routeId) ?: continue
            val profile = profileOf(route) ?: continue
            if (packageName !in route.packageNames || !isInstalled(packageName)) continue
            val source = FirewallTrackCatalog.ruleSource(profile.id)
            val snapshot = firewallRepository.loadSnapshot()
            val hasRules = snapshot.rulesByPackage[packageName].orEmpty().any { it.source == source }
            if (!hasRules) {
                // writeRules can throw (foreign always-on VPN, shared uid). The exception ends the
                // loop, so later candidate routes are not processed.
                activate(writeRules(profile, setOf(packageName)))
            }
            // The interface is rebuilt even when the rules already existed, so it follows the
            // newly installed app.
            if (routeId == networkOnlyRouteId) {
                startService("com.miratra.mdm.firewall.ACTION_REBUILD_INTERFACE")
            }
        }
    }

    private fun profileOf(route: EmbeddedRoute): FirewallTrack? {
        val requested = route.siteProfileId ?: return null
        // A profile id that is missing from the catalog throws instead of applying the route
        // without a site lock.
        return requireNotNull(FirewallTrackCatalog.byId(requested)) {
            "רשימת האתרים של ${route.title} חסרה, ולכן המסלול לא הוחל"
        }
    }

    private suspend fun writeRules(profile: FirewallTrack, packages: Set<String>): SiteLimitPlan {
        val componentName = MiraTraDeviceAdminReceiver.getComponentName(context)
        // Checked before any rule is written, so a foreign always-on VPN leaves the tables
        // unchanged.
        require(NetworkGuardCoordinator.foreignAlwaysOnVpnPackage(context, devicePolicyManager, componentName) == null) {
            "VPN אחר מוגדר כקבוע במכשיר. יש לכבות אותו לפני החלת המסלול."
        }
        // The firewall enforces per package but Android routes per uid: rules
        // written to one member of a shared-uid family would not isolate it.
        for (packageName in packages) {
            // Every package is checked before any rules are written. One shared-uid package
            // therefore aborts the whole route without leaving partial rules.
            require(!sharesUid(packageName)) {
                "לא ניתן להגביל את $packageName לאתרי המסלול, כי היא חולקת זהות רשת עם אפליקציות אחרות"
            }
        }
        val snapshot = firewallRepository.loadSnapshot()
        // Captured before writing. newlySelected holds only packages with no policy yet, so a
        // rollback or release never unselects packages that were chosen by other means.
        val plan = SiteLimitPlan(
            profile = profile,
            packages = packages,
            newlySelected = packages - snapshot.policies.keys,
            firewallWasRunning = NetworkGuardCoordinator.isOwnedBy(
                context,
                devicePolicyManager,
                componentName,
                NetworkGuardOwner.APP_FIREWALL,
            ),
        )
        val now = System.currentTimeMillis()
        for (packageName in packages) {
            // A leading "*." is stripped, so "*.example.org" and "example.org" yield the same
            // suffix value.
            firewallRepository.replaceTrackRules(
                packageName,
                profile.domains.map { domain ->
                    FirewallRule(
                        packageName = packageName,
                        ruleType = FirewallRuleType.DOMAIN_SUFFIX,
                        action = FirewallRuleAction.ALLOW,
                        value = RuleEvaluator.normalizeDomain(domain.removePrefix("*.")),
                        protocol = FirewallProtocol.ANY,
                        priority = 100,
                        source = FirewallTrackCatalog.ruleSource(profile.id),
                        createdAtEpochMs = now,
                        updatedAtEpochMs = now,
                    )
                },
            )
        }
        return plan
    }

    /**
     * Turns the firewall engine on. The feature flag is set before the
     * policy is applied; if applying fails, the flag is reset when it was
     * off before, and the failure is rethrown.
     */
    private suspend fun enableFirewall() {
        val wasCommitted = settingsRepository.getFeatureState(BlockInternetVpnFeature.id)
        // Set before the policy is applied, so the engine sees the feature as on when it starts.
        settingsRepository.setFeatureState(BlockInternetVpnFeature.id, true)
        val componentName = MiraTraDeviceAdminReceiver.getComponentName(context)
        if (NetworkGuardCoordinator.isOwnedBy(
                context,
                devicePolicyManager,
                componentName,
                NetworkGuardOwner.APP_FIREWALL,
            )
        ) {
            // Already owned by the app firewall: sync the tunnel and start the service directly.
            NetworkGuardCoordinator.syncTunnelMode(context, devicePolicyManager, componentName)
            startService("com.miratra.mdm.firewall.ACTION_START")
            return
        }
        runCatching {
            BlockInternetVpnFeature.applyPolicy(context, devicePolicyManager, componentName, true)
        }.onFailure {
            // The flag is reset only if it was off before this call, so a previously enabled
            // firewall stays enabled. getOrThrow rethrows the failure to activate().
            if (!wasCommitted) settingsRepository.setFeatureState(BlockInternetVpnFeature.id, false)
        }.getOrThrow()
    }

    private suspend fun requestRuleReload() {
        // A reload is requested only when the feature is on and VPN consent is granted. Otherwise
        // the service is not started.
        if (!settingsRepository.getFeatureState(BlockInternetVpnFeature.id)) return
        if (VpnService.prepare(context) != null) return
        startService("com.miratra.mdm.firewall.ACTION_RELOAD_RULES")
    }

    private fun startService(action: String) {
        // A foreground-service start requires the service to call startForeground promptly.
        ContextCompat.startForegroundService(
            context,
            Intent(context, BlockerVpnService::class.java).setAction(action),
        )
    }

    /**
     * MATCH_UNINSTALLED_PACKAGES can return info for packages removed with their data kept.
     * FLAG_INSTALLED separates those out.
     */
    private fun isInstalled(packageName: String): Boolean =
        applicationInfo(packageName)?.let { it.flags and ApplicationInfo.FLAG_INSTALLED != 0 } == true

    /** Another app under the same uid means per-package rules cannot be isolated. */
    private fun sharesUid(packageName: String): Boolean {
        val uid = applicationInfo(packageName)?.uid ?: return false
        // getPackagesForUid can return null, so orEmpty treats that as no other packages.
        val family = context.packageManager.getPackagesForUid(uid).orEmpty()
        return family.any { it != packageName }
    }

    /**
     * An unknown package throws NameNotFoundException, which becomes null here.
     */
    private fun applicationInfo(packageName: String): ApplicationInfo? = runCatching {
        // API 33 adds the ApplicationInfoFlags overload; the int overload is deprecated there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getApplicationInfo(
                packageName,
                PackageManager.ApplicationInfoFlags.of(PackageManager.MATCH_UNINSTALLED_PACKAGES.toLong()),
            )
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES)
        }
    }.getOrNull()

    private companion object {
        const val TAG = "RouteSiteRestriction"
        /** App firewall selections that a site lock added. */
        const val KEY_SELECTED_PACKAGES = "route_site_selected_packages"
        /** Whether a site lock turned the firewall on. */
        const val KEY_FIREWALL_ENABLED = "route_site_firewall_enabled"
    }
}

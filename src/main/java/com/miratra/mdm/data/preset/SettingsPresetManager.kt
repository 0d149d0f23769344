/*
 * Builds, exports, previews and applies settings presets, which are snapshots of feature switches,
 * watermark, behaviour flags, blocked and suspended apps, kiosk setup, portable preferences,
 * firewall tables and route selection. currentConfiguration reads all of these into a
 * SettingsPresetPayload; writeExport encodes that payload to a JSON file in the cache directory,
 * and preview compares an incoming payload against the device to count the coming changes.
 * applyPreset runs on the IO dispatcher in a fixed order: release active routes, then preferences,
 * firewall, behaviour, watermark, FRP ids, features, app restrictions, kiosk, schedules and
 * dependents. After that come the routes in a finally block, and last the WebView-provider feature
 * and its packages. DevicePolicyManager calls are made only when the app is device owner;
 * otherwise only stored settings change.
 */
package com.miratra.mdm.data.preset

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.VpnService
import androidx.core.content.ContextCompat
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.appblocker.BlockedAppEnforcer
import com.miratra.mdm.appblocker.CriticalSystemPackages
import com.miratra.mdm.appblocker.SystemUpdateAppBlocker
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
import com.miratra.mdm.appblocker.schedule.AppScheduleCoordinator
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.data.model.PresetBehavior
import com.miratra.mdm.data.model.PresetFirewall
import com.miratra.mdm.data.model.PresetFirewallPolicy
import com.miratra.mdm.data.model.PresetFirewallRule
import com.miratra.mdm.data.model.PresetKiosk
import com.miratra.mdm.data.model.PresetPreferences
import com.miratra.mdm.data.model.PresetRoutes
import com.miratra.mdm.data.model.PresetWatermark
import com.miratra.mdm.data.model.SettingsPresetPayload
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.dns.WebsiteBlockRepository
import com.miratra.mdm.dns.background.DnsBlocklistRefreshScheduler
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.features.impl.BlockWebViewProviderFeature
import com.miratra.mdm.features.impl.FrpProtectionFeature
import com.miratra.mdm.features.impl.SecureDnsFeature
import com.miratra.mdm.features.registry.FeatureRegistry
import com.miratra.mdm.features.watermark.WatermarkPosition
import com.miratra.mdm.features.watermark.WatermarkSize
import com.miratra.mdm.features.watermark.WatermarkState
import com.miratra.mdm.features.watermark.WatermarkStrength
import com.miratra.mdm.features.watermark.WatermarkStyle
import com.miratra.mdm.firewall.data.FirewallAppPolicyEntity
import com.miratra.mdm.firewall.data.FirewallDao
import com.miratra.mdm.firewall.data.FirewallRuleEntity
import com.miratra.mdm.kiosk.manager.KioskLockManager
import com.miratra.mdm.routes.data.RouteRepository
import com.miratra.mdm.routes.domain.EmbeddedRouteApplier
import com.miratra.mdm.routes.domain.RouteNetworkApplier
import com.miratra.mdm.routes.model.EmbeddedRoute
import com.miratra.mdm.services.BlockerVpnService
import com.miratra.mdm.utils.FileLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 设置预设管理器 — 编排预设快照的生成、导出、导入与应用
 *
 * 编解码在 [SettingsPresetCodec]；本类负责覆盖范围、应用顺序与副作用协调。
 */
@Singleton
class SettingsPresetManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val preferencesManager: PreferencesManager,
    private val codec: SettingsPresetCodec,
    private val dpm: DevicePolicyManager,
    private val appScheduleCoordinator: AppScheduleCoordinator,
    private val appRestrictionCoordinator: AppRestrictionCoordinator,
    private val blockedAppEnforcer: BlockedAppEnforcer,
    private val systemUpdateAppBlocker: SystemUpdateAppBlocker,
    private val firewallDao: FirewallDao,
    private val routeRepository: RouteRepository,
    private val embeddedRouteApplier: EmbeddedRouteApplier,
    private val routeNetworkApplier: RouteNetworkApplier,
    private val websiteBlockRepository: WebsiteBlockRepository,
    private val kioskLockManager: KioskLockManager
) {

    /**
     * Resolved afresh on each call from the application context and passed as the admin to every
     * DevicePolicyManager call in this class.
     */
    private fun getAdminComponent(): ComponentName =
        MiraTraDeviceAdminReceiver.getComponentName(context)

    /** 按名称匹配枚举值，未知或缺失的字段沿用当前配置 */
    private fun applyWatermark(wm: PresetWatermark) {
        val current = WatermarkState.load(context)
        // Unlike the enum fields, the text is not carried over from the current state: a null text
        // in the preset is saved as an empty string.
        WatermarkState.save(
            context,
            current.copy(
                enabled = wm.enabled,
                text = wm.text ?: "",
                style = WatermarkStyle.entries.firstOrNull { it.name == wm.style } ?: current.style,
                strength = WatermarkStrength.entries.firstOrNull { it.name == wm.strength }
                    ?: current.strength,
                position = WatermarkPosition.entries.firstOrNull { it.name == wm.position }
                    ?: current.position,
                size = WatermarkSize.entries.firstOrNull { it.name == wm.size }
                    ?: current.size
            )
        )
        // Only the enabling path starts anything, and whether the service is actually started is
        // left to the permission check inside enableServiceIfPermitted; with enabled false, this
        // method only saves the state.
        if (wm.enabled) WatermarkState.enableServiceIfPermitted(context)
    }

    // Gathers the current settings, feature states, kiosk and route data into one preset payload.
    suspend fun currentConfiguration(presetName: String): SettingsPresetPayload {
        // Read once so that the same id decides both the exported embeddedRouteId and whether the
        // added-packages list is filled.
        val embeddedRouteId = settingsRepository.getActiveEmbeddedRouteId()
        // Feature states are keyed by every registered feature id, so an export carries an entry
        // for each feature, on or off. Package lists are sorted so that exports of the same state
        // list them in the same order, and this app's own package is filtered out of the blocked
        // and suspended lists.
        return SettingsPresetPayload(
            SCHEMA_VERSION,
            presetName,
            System.currentTimeMillis(),
            63,
            features = FeatureRegistry.allFeatures.associate { feature ->
                feature.id to settingsRepository.getFeatureState(feature.id)
            },
            watermark = WatermarkState.load(context).let { config ->
                PresetWatermark(
                    enabled = config.enabled,
                    text = config.text,
                    style = config.style.name,
                    strength = config.strength.name,
                    position = config.position.name,
                    size = config.size.name
                )
            },
            behavior = PresetBehavior(
                toggleOnStart = settingsRepository.isToggleOnStart(),
                useCheckbox = settingsRepository.useCheckbox(),
                allUpdatesDisabled = settingsRepository.areAllUpdatesDisabled(),
                showBootToast = settingsRepository.isShowBootToastEnabled(),
                blockSystemUpdateApps = systemUpdateAppBlocker.isEnabled
            ),
            blockedAppPackages = settingsRepository.getBlockedAppPackages()
                .filterNot { it == context.packageName }
                .sorted(),
            suspendedAppPackages = settingsRepository.getSuspendedAppPackages()
                .filterNot { it == context.packageName }
                .sorted(),
            customFrpIds = settingsRepository.getCustomFrpIds().sorted(),
            kiosk = PresetKiosk(
                modeEnabled = settingsRepository.isKioskModeEnabled(),
                title = settingsRepository.getKioskTitle(),
                appPackages = settingsRepository.getKioskAppPackages().sorted(),
                actionButtons = settingsRepository.getKioskActionButtons().sorted(),
                appMonitorEnabled = settingsRepository.isKioskAppMonitorEnabled(),
                settingsInLockTaskEnabled = settingsRepository.isKioskSettingsInLockTaskEnabled()
            ),
            preferences = exportPreferences(),
            firewall = exportFirewall(),
            routes = PresetRoutes(
                embeddedRouteId = embeddedRouteId,
                embeddedRouteAdded = if (embeddedRouteId == null) {
                    // With no embedded route active there is nothing to record as route-added,
                    // even if a stale set is stored.
                    emptyList()
                } else {
                    embeddedRouteAdditions().sorted()
                },
                networkOnlyRouteId = runCatching { routeNetworkApplier.activeRouteId() }.getOrNull(),
                siteSelectedPackages = preferencesManager
                    .loadStringSet("route_site_selected_packages", emptySet())
                    .sorted(),
                siteFirewallEnabled = preferencesManager.loadBoolean("route_site_firewall_enabled", false)
            )
        )
    }

    /**
     * Returns the packages the active embedded route has added on top of the blocked list, as read
     * by currentConfiguration.
     */
    private suspend fun embeddedRouteAdditions(): Set<String> {
        val stored = preferencesManager.loadStringSet("embedded_route_added", emptySet())
        // A non-empty stored set always wins; an empty one falls through to the derived
        // difference. Example: blocked {a,b,c} and snapshot {a} give {b,c}.
        if (stored.isNotEmpty()) return stored

        // Without a stored set, the additions are the blocked packages missing
        // from the embedded route snapshot.
        return settingsRepository.getBlockedAppPackages() -
            settingsRepository.getEmbeddedRouteBlockedSnapshot()
    }

    /**
     * Runs on IO because it reads settings, the firewall database and writes a file.
     */
    suspend fun writeExport(): File = withContext(Dispatchers.IO) {
        val payload = currentConfiguration("Switch export")
        val directory = File(context.cacheDir, "exports").apply { mkdirs() }
        // Every earlier file in the export directory is deleted first, so the cache holds only the
        // newest export.
        directory.listFiles()?.forEach { it.delete() }
        // Minute resolution with a fixed US locale; two exports within the same minute get the
        // same file name, and the earlier file is removed by the cleanup above anyway.
        val timestamp = SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.US).format(Date())
        File(directory, "switch-settings-$timestamp.json").apply {
            // The returned File points at the freshly written JSON; its exact format is decided by
            // the codec.
            writeText(codec.encodeExport(payload))
        }
    }

    /**
     * Snapshots the SharedPreferences entries whose keys PresetPreferenceScope marks portable,
     * split by runtime type into sorted maps so the exported order is stable.
     */
    private fun exportPreferences(): PresetPreferences {
        val booleans = sortedMapOf<String, Boolean>()
        val integers = sortedMapOf<String, Int>()
        val longs = sortedMapOf<String, Long>()
        val floats = sortedMapOf<String, Float>()
        val strings = sortedMapOf<String, String>()
        val stringSets = sortedMapOf<String, List<String>>()
        // Non-portable keys are skipped here, and restorePreferences applies the same scope check,
        // so those keys never leave or enter the device through a preset.
        preferencesManager.prefs.all.forEach { (key, value) ->
            if (!PresetPreferenceScope.isPortable(key)) return@forEach
            // A value of any type not listed falls through the when and is not exported; set
            // values keep only their String elements and are sorted into a list.
            when (value) {
                is Boolean -> booleans[key] = value
                is Int -> integers[key] = value
                is Long -> longs[key] = value
                is Float -> floats[key] = value
                is String -> strings[key] = value
                is Set<*> -> stringSets[key] = value.filterIsInstance<String>().sorted()
            }
        }
        // Arguments are positional, so their order maps onto the constructor's parameter order:
        // booleans, integers, longs, floats, strings, string sets.
        return PresetPreferences(booleans, integers, longs, floats, strings, stringSets)
    }

    /**
     * Reads both firewall tables on IO and copies them into preset models.
     */
    private suspend fun exportFirewall(): PresetFirewall = withContext(Dispatchers.IO) {
        // Policies are sorted by package for stable output; rules keep whatever order getAllRules
        // returns.
        val policies = firewallDao.getPolicies()
            .sortedBy { it.packageName }
            .map {
                // Only the listed fields are carried over; restoreFirewall stamps fresh createdAt
                // and updatedAt values on import.
                PresetFirewallPolicy(
                    it.packageName,
                    it.policyMode,
                    it.blockQuic,
                    it.blockDot,
                    it.enabled
                )
            }
        // Rules are exported for every package, with their enabled flag and source kept, so a
        // restore recreates disabled rules too.
        val rules = firewallDao.getAllRules()
            .map {
                PresetFirewallRule(
                    it.packageName,
                    it.ruleType,
                    it.action,
                    it.value,
                    it.protocol,
                    it.portStart,
                    it.portEnd,
                    it.priority,
                    it.enabled,
                    it.source
                )
            }
        PresetFirewall(policies, rules)
    }

    /**
     * Decides which feature entries of a payload are honoured by preview and applyPreset. Example:
     * producedByVersionCode 35 with block_add_user=false drops that entry so the device keeps its
     * current state, while block_add_user=true at 35 is applied; from 36 on both values are
     * applied.
     */
    private fun applicableFeatures(payload: SettingsPresetPayload): Map<String, Boolean> =
        if (payload.producedByVersionCode >= 36) {
            payload.features
        } else {
            // Presets produced before version code 36 drop a disabled block_add_user entry.
            payload.features.filterNot { (featureId, enabled) ->
                featureId == "block_add_user" && !enabled
            }
        }

    /**
     * Only reads state; the counts let a caller show what applyPreset would do before it runs.
     */
    suspend fun preview(payload: SettingsPresetPayload): PresetPreview {
        // Ids missing from the registry are dropped before counting, matching applyFeature, which
        // ignores them.
        val importableFeatures = applicableFeatures(payload)
            .filterKeys { featureId -> FeatureRegistry.allFeatures.any { it.id == featureId } }
        // Counts only features whose stored state differs. Example: payload {a:true, b:false}
        // against device {a:true, b:true} gives 1.
        val featureChanges = importableFeatures.count { (id, enabled) ->
            settingsRepository.getFeatureState(id) != enabled
        }
        val isDeviceOwner = dpm.isDeviceOwnerApp(context.packageName)
        // The embedded route id takes precedence over the network-only id; the route's title is
        // shown when known, else the raw id, and null on a non-device-owner because applyPreset
        // skips routes there.
        val targetRoute = payload.routes
            ?.let { it.embeddedRouteId ?: it.networkOnlyRouteId }
            ?.let { routeId ->
                if (isDeviceOwner) routeRepository.byId(routeId)?.title ?: routeId else null
            }
        // Non-null only when a device-owner device would actually flip kiosk mode; an unchanged or
        // absent mode gives null.
        val targetKioskEnabled = payload.kiosk.modeEnabled
            ?.takeIf { isDeviceOwner && it != settingsRepository.isKioskModeEnabled() }
        val portableSettings = payload.preferences?.booleans.orEmpty()
        // True only when the preset turns the donation unlock on while it is off here; a preset
        // turning it off is not reported.
        val donationUnlockChanges = portableSettings["donation_unlock_enabled"] == true &&
            !preferencesManager.loadBoolean("donation_unlock_enabled", false)

        // Blocked and suspended counts go through applicablePackages, so critical system packages
        // and this app are excluded; preference and firewall counts stay null when the payload
        // lacks that section.
        return PresetPreview(
            payload.presetName,
            payload.createdAt,
            importableFeatures.count { it.value },
            featureChanges,
            applicablePackages(payload.blockedAppPackages).size,
            applicablePackages(payload.suspendedAppPackages).size,
            payload.kiosk.appPackages?.size ?: 0,
            isDeviceOwner,
            payload.preferences?.portableEntries()?.size,
            payload.firewall?.policies?.size,
            payload.firewall?.rules?.size,
            targetRoute,
            targetKioskEnabled,
            donationUnlockChanges
        )
    }

    /** Counts of protections that [applyFeature] changed or failed to change. */
    private class FeatureOutcome(var changed: Int = 0, var failed: Int = 0)

    /**
     * Applies [payload] on the IO dispatcher and reports what was changed.
     *
     * Embedded routes are applied after the other settings, also when one of them throws, and
     * the WebView-provider protection is applied last.
     */
    suspend fun applyPreset(payload: SettingsPresetPayload): PresetApplyReport = withContext(Dispatchers.IO) {
        /**
         * Checked once and used for every step, so all steps agree on whether policy calls are
         * made.
         */
        val isDeviceOwner = dpm.isDeviceOwnerApp(context.packageName)
        // Routes are only applied when this app is device owner.
        val routes = payload.routes?.takeIf { isDeviceOwner }
        // Captured before any restriction changes.
        val webViewPackages = webViewProviderPackages()
        /**
         * Routes are released before any restriction changes and only when routes will be applied;
         * a failed release does not stop the apply but marks the report incomplete.
         */
        val routesNotReleased = routes != null && !releaseActiveRoutes()
        // The WebView-provider feature is held back until everything else has been applied.
        val (deferredFeatures, immediateFeatures) = applicableFeatures(payload)
            .entries
            .partition { it.key == BlockWebViewProviderFeature.id }

        /**
         * Results live outside the try so the finally block and the report can read whatever was
         * reached before an exception.
         */
        val features = FeatureOutcome()
        var withheldPackages: Set<String> = emptySet()
        var restrictions = RestrictionOutcome(0, 0, false)
        var routeIncomplete = false
        var restoredSettings = 0
        var selectedRoute: EmbeddedRoute? = null
        var firewallResult: Pair<Int, Int>? = null
        var kioskInterrupted = false

        try {
            // Preferences are restored first, so the schedule reconcile and refreshDependents
            // later in the sequence run against the restored values.
            restoredSettings = payload.preferences?.let { restorePreferences(it) } ?: 0

            // appliedRoute may give null for an unknown id; then no packages are withheld and the
            // finally block retries the lookup.
            selectedRoute = routes?.embeddedRouteId?.let { routeRepository.appliedRoute(it) }
            // Packages added by the embedded route are kept out of the restrictions below.
            if (selectedRoute != null) {
                // Run through applicablePackages, so critical system packages and this app are
                // never withheld or later blocked by the route fallback.
                withheldPackages = applicablePackages(routes?.embeddedRouteAdded.orEmpty())
            }

            // Replaces both firewall tables with the preset's; stays null when the payload has no
            // firewall section, which also skips the tunnel rebuild in refreshDependents.
            firewallResult = payload.firewall?.let { restoreFirewall(it) }

            // Each behaviour flag is optional: a null leaves the current value untouched.
            payload.behavior.toggleOnStart?.let { settingsRepository.setToggleOnStart(it) }
            payload.behavior.useCheckbox?.let { settingsRepository.setUseCheckbox(it) }

            payload.behavior.allUpdatesDisabled?.let { settingsRepository.setAllUpdatesDisabled(it) }
            payload.behavior.showBootToast?.let { settingsRepository.setShowBootToastEnabled(it) }

            payload.behavior.blockSystemUpdateApps?.let { systemUpdateAppBlocker.setEnabled(it) }

            payload.watermark?.let { applyWatermark(it) }

            // Compared before saving, so FRP protection is only re-armed when the set moved.
            val frpIdsChanged = payload.customFrpIds.isNotEmpty() &&
                payload.customFrpIds.toSet() != settingsRepository.getCustomFrpIds()
            // An empty list never clears the stored FRP ids; it leaves them as they are.
            if (payload.customFrpIds.isNotEmpty()) {
                settingsRepository.setCustomFrpIds(payload.customFrpIds.toSet())
            }

            immediateFeatures.forEach { (id, enabled) -> applyFeature(id, enabled, isDeviceOwner, features) }
            // Runs after all immediate features, so a FRP switch set by this preset is already
            // stored. Example: stored ids {x}, payload [x, y] means the ids changed, so FRP
            // protection is re-applied once if it is on.
            if (frpIdsChanged) {
                reapplyIfOn(FrpProtectionFeature, isDeviceOwner)
            }

            // Runs after the features and with the WebView providers captured before any change,
            // so those providers are neither enforced nor dropped from the blocked list here.
            restrictions = applyRestrictions(payload, isDeviceOwner, withheldPackages, webViewPackages)

            // True when a kiosk lock call threw; it feeds the report's incomplete flag.
            kioskInterrupted = applyKiosk(payload.kiosk, isDeviceOwner)

            // Only rescheduled when the payload carries preferences or kiosk apps.
            if (payload.preferences != null || payload.kiosk.appPackages != null) {
                // Runs after the kiosk apps are stored, so the reschedule sees the new kiosk list
                // and restored preferences.
                appScheduleCoordinator.reconcileAndReschedule()
            }

            refreshDependents(payload, isDeviceOwner)
        } finally {
            // Runs even when a step above throws; the exception still propagates afterwards, so
            // the log, the deferred features and the report below are then skipped.
            if (routes != null) {
                // The lookup is repeated when an exception struck before selectedRoute was
                // assigned.
                val route = selectedRoute ?: routes.embeddedRouteId?.let { routeRepository.appliedRoute(it) }
                // A true result means some part of the route selection fell short.
                if (applyRoutes(routes, route, withheldPackages)) {
                    routeIncomplete = true
                }
            }
        }

        /**
         * Summarises the counts gathered above; a dash stands for a payload without a firewall
         * section.
         */
        FileLogger.log(
            "SettingsPreset",
            "Applied preset \"${payload.presetName}\": ${features.changed} protection change(s), " +
                "${features.failed} refused, ${restrictions.blockedApps} blocked, " +
                "${restrictions.suspendedApps} suspended, $restoredSettings setting(s), " +
                "firewall ${firewallResult?.first ?: "-"} app(s) ${firewallResult?.second ?: "-"} rule(s), " +
                "route incomplete=$routeIncomplete.",
        )

        /**
         * The WebView-provider feature is only applied once routes and restrictions are done.
         */
        deferredFeatures.forEach { (id, enabled) -> applyFeature(id, enabled, isDeviceOwner, features) }
        /**
         * Settles the provider packages that applyRestrictions held back, using the same pre-apply
         * capture.
         */
        settleWebViewProvider(payload, isDeviceOwner, webViewPackages, withheldPackages)

        /**
         * The incomplete flag combines restriction errors, a failed kiosk lock and a route that
         * would not release; route application problems are reported separately.
         */
        PresetApplyReport(
            payload.presetName,
            features.changed,
            features.failed,
            restrictions.blockedApps,
            restrictions.suspendedApps,
            payload.kiosk.appPackages?.size ?: 0,
            isDeviceOwner,
            restrictions.incomplete || kioskInterrupted || routesNotReleased,
            restoredSettings,
            firewallResult?.first,
            firewallResult?.second,
            routeIncomplete,
        )
    }

    /**
     * Re-applies a feature's policy if the app is device owner and the feature
     * is currently on. A failure is logged and otherwise ignored.
     */
    private suspend fun reapplyIfOn(feature: ProtectionFeature, isDeviceOwner: Boolean) {
        // Without device owner there is no policy to re-apply, so the stored state alone stands.
        if (!isDeviceOwner) return
        if (!settingsRepository.getFeatureState(feature.id)) return
        try {
            // Re-applied with true, because only features currently on reach this call.
            feature.applyPolicy(context, dpm, getAdminComponent(), true)
        } catch (e: Throwable) {
            // Only the exception class is logged; the apply continues.
            FileLogger.log(
                "SettingsPreset",
                "Preset could not re-apply ${feature.id}: ${e.javaClass.simpleName}",
            )
        }
    }

    /**
     * The saved blocked WebView-provider packages plus the live provider, or
     * the known provider list when the live provider can't be read.
     */
    private fun webViewProviderPackages(): Set<String> {
        // A throwing provider lookup is treated the same as having no provider.
        val live = runCatching {
            BlockWebViewProviderFeature.currentProvider(context)?.packageName
        }.getOrNull()
        val saved = preferencesManager.loadStringSet(
            "blocked_webview_provider_packages",
            emptySet(),
        )
        // Example: saved {p} and live provider q give {p, q}; with the live provider unreadable,
        // {p} plus every known provider.
        return saved + (live?.let { setOf(it) } ?: KNOWN_WEBVIEW_PROVIDERS)
    }

    /**
     * Gives the WebView providers held back during the apply their final place in the blocked
     * list, once the provider-block feature has its final state.
     */
    private suspend fun settleWebViewProvider(
        payload: SettingsPresetPayload,
        isDeviceOwner: Boolean,
        webViewHeld: Set<String>,
        withheldByRoute: Set<String>,
    ) {
        // Read after the deferred feature was applied, so this is the preset's final choice for
        // it.
        val providerBlockOn =
            settingsRepository.getFeatureState(BlockWebViewProviderFeature.id)
        // Packages the provider-block feature itself holds stay with it.
        val providerRecords: Set<String> = if (providerBlockOn) {
            preferencesManager.loadStringSet(
                "blocked_webview_provider_packages",
                emptySet(),
            )
        } else {
            emptySet()
        }
        // Example: held {w, v} while the provider-block feature is on and records {w}, so only {v}
        // is settled here.
        val heldProviders = webViewHeld - providerRecords
        // Providers the preset wants blocked as ordinary blocked apps.
        val toBlock = applicablePackages(payload.blockedAppPackages).intersect(heldProviders)

        // The route's added record only matters while an embedded route is active.
        val routeAdded: Set<String> = if (settingsRepository.getActiveEmbeddedRouteId() != null) {
            preferencesManager.loadStringSet("embedded_route_added", emptySet())
        } else {
            emptySet()
        }
        // Packages the embedded route added that now move to the blocked-apps list.
        val handedToRoute = toBlock.intersect(routeAdded) - withheldByRoute
        // Moves these packages out of the route's added record and into its blocked snapshot, so
        // they are counted as blocked, not route-added.
        if (handedToRoute.isNotEmpty()) {
            preferencesManager.saveStringSet("embedded_route_added", routeAdded - handedToRoute)
            settingsRepository.setEmbeddedRouteBlockedSnapshot(
                settingsRepository.getEmbeddedRouteBlockedSnapshot() + handedToRoute,
            )
        }

        // Read after the route hand-over, so the release below never touches route-added
        // providers.
        val blocked = settingsRepository.getBlockedAppPackages()
        // Held providers that are blocked but no longer wanted by the preset.
        val toRelease = blocked.intersect(heldProviders) - toBlock - routeAdded
        // Writes only on a change. Example: blocked {w}, held {w, v}, toBlock {v}, nothing
        // route-added gives toRelease {w} and a new blocked list {v}.
        if ((toBlock - blocked).isNotEmpty() || toRelease.isNotEmpty()) {
            settingsRepository.setBlockedAppPackages(blocked - toRelease + toBlock)
        }

        // Without device owner only the stored list changes; no package is hidden or unhidden.
        if (!isDeviceOwner) return
        for (pkg in toRelease) {
            // An unhide failure is ignored and does not mark the apply incomplete.
            runCatching { dpm.setApplicationHidden(getAdminComponent(), pkg, false) }
        }
        if (toBlock.isEmpty()) return
        // Only the newly wanted providers are enforced; those already blocked and kept are not
        // enforced again here.
        blockedAppEnforcer.enforce(toBlock)
    }


    /**
     * Applies one feature switch and records the outcome in the shared counter.
     */
    private suspend fun applyFeature(
        featureId: String,
        desiredState: Boolean,
        isDeviceOwner: Boolean,
        outcome: FeatureOutcome
    ) {
        // Unknown ids return without counting as changed or failed.
        val feature = FeatureRegistry.allFeatures.find { it.id == featureId } ?: return
        // A feature already in the wanted state is neither re-applied nor counted.
        if (settingsRepository.getFeatureState(featureId) == desiredState) return
        // The policy runs before the state is saved, so a throwing policy leaves the stored state
        // unchanged. Cancellation is rethrown so a cancelled coroutine still stops the apply
        // instead of being counted as a failure.
        try {
            // Without device owner only the stored switch changes.
            if (isDeviceOwner) feature.applyPolicy(context, dpm, getAdminComponent(), desiredState)
            settingsRepository.setFeatureState(featureId, desiredState)
            outcome.changed++
        } catch (t: Throwable) {
            // A single feature failing must not abort the rest of the restore.
            if (t is CancellationException) throw t
            // The failure is counted and logged, and the caller goes on with the next feature.
            outcome.failed++
            FileLogger.log("SettingsPreset", "Preset could not apply ${featureId}: ${t.javaClass.simpleName}")
        }
    }

    /**
     * Installs the portable preferences from a preset and removes any portable preference
     * the preset does not carry, back to the app default. A value stored under a different
     * type than its key is skipped rather than allowed to corrupt the preference.
     */
    private fun restorePreferences(file: PresetPreferences): Int {
        // Both the live preferences and the incoming map are read before any edit.
        val prefs = preferencesManager.prefs
        val current = prefs.all
        // Already limited to portable keys, so nothing outside the scope is written.
        val incoming = file.portableEntries()

        // Drop values whose type disagrees with what this device stores. Keeping one would
        // put the preference into a state its typed reader can never parse again.
        val safe = incoming.filter { (key, value) -> isSameKind(current[key], value) }
        // Only type clashes with a value already stored here are counted as skipped.
        val skipped = incoming.size - safe.size

        val editor = prefs.edit()
        // Example: portable a and b stored here, preset carries only a, so b is removed. A key
        // skipped for its type is still in incoming, so it is neither removed nor overwritten.
        current.keys.filter { PresetPreferenceScope.isPortable(it) && it !in incoming }
            .forEach { editor.remove(it) }
        for ((key, value) in safe) {
            when (value) {
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is String -> editor.putString(key, value)
                is Set<*> -> editor.putStringSet(key, value.filterIsInstance<String>().toSet())
            }
        }
        // commit, not apply: the preferences must be on disk before this returns.
        editor.commit()
        if (skipped > 0) {
            FileLogger.log("SettingsPreset", "Preset skipped $skipped setting(s) stored here with another type.")
        }
        // Returns the number of values written; removals are not counted.
        return safe.size
    }

    /**
     * Flattens the typed maps into one; putAll overwrites, so a key present in several maps keeps
     * the value of the later one. Example: k in booleans and strings ends up as the string.
     */
    private fun PresetPreferences.portableEntries(): Map<String, Any> {
        val entries = mutableMapOf<String, Any>()
        entries.putAll(booleans)
        entries.putAll(ints)
        entries.putAll(longs)
        entries.putAll(floats)
        entries.putAll(strings)
        stringSets.forEach { (key, value) -> entries[key] = value.toSet() }
        // Filtered again so a preset can't bring in a key outside the portable scope.
        return entries.filterKeys { PresetPreferenceScope.isPortable(it) }
    }

    /**
     * Example: stored Int 3 against incoming Long 3 gives false and the value is skipped; a key
     * not stored here accepts any type.
     */
    private fun isSameKind(stored: Any?, incoming: Any): Boolean {
        if (stored == null) return true
        // A StringSet arrives as a Set of any element type; only the vessel has to match,
        // because non-String entries are filtered out when the set is written.
        if (stored is Set<*>) return incoming is Set<*>
        // Compares exact runtime classes, so an Int never replaces a Long or the other way round.
        return stored.javaClass == incoming.javaClass
    }

    /**
     * Returns how many policies and rules were written.
     */
    private suspend fun restoreFirewall(file: PresetFirewall): Pair<Int, Int> {
        // One timestamp for every row of this import.
        val now = System.currentTimeMillis()
        // The first policy for a package is kept and later duplicates dropped; rules are not
        // deduplicated.
        val policies = file.policies.distinctBy { it.packageName }.map {
            FirewallAppPolicyEntity(
                packageName = it.packageName,
                policyMode = it.policyMode,
                blockQuic = it.blockQuic,
                blockDot = it.blockDot,
                enabled = it.enabled,
                createdAt = now,
                updatedAt = now
            )
        }
        val rules = file.rules.map {
            FirewallRuleEntity(
                packageName = it.packageName,
                ruleType = it.ruleType,
                action = it.action,
                value = it.value,
                protocol = it.protocol,
                portStart = it.portStart,
                portEnd = it.portEnd,
                priority = it.priority,
                enabled = it.enabled,
                source = it.source,
                createdAt = now,
                updatedAt = now
            )
        }
        // Replaces all existing policies and rules with the preset's in one DAO call.
        firewallDao.replaceAll(policies, rules)
        // The policy count is taken after deduplication, so it can be lower than the preset's
        // list.
        return policies.size to rules.size
    }

    /**
     * Saves the blocked list, unhides what left it, enforces the rest and replaces manual
     * suspensions; returns counts and whether anything failed.
     */
    private suspend fun applyRestrictions(
        payload: SettingsPresetPayload,
        isDeviceOwner: Boolean,
        assignedRoutePackages: Set<String>,
        webViewPackages: Set<String>
    ): RestrictionOutcome {
        // Previously blocked packages that are WebView providers stay in the blocked list.
        val previouslyBlocked = settingsRepository.getBlockedAppPackages()
        // Example: previously blocked {w, a}, providers {w, v}, payload blocked [a, v, b],
        // route-assigned {b} gives target {a, w}.
        val blockedKeptForWebView = previouslyBlocked.intersect(webViewPackages)
        val targetBlockedPackages = applicablePackages(payload.blockedAppPackages)
            .minus(assignedRoutePackages)
            .minus(webViewPackages)
            .plus(blockedKeptForWebView)
        // Packages blocked in the payload stay out of suspension even when they did not end up
        // blocked. Example, continuing from above: payload suspended [a, c] gives {c}.
        val targetSuspendedPackages = applicablePackages(payload.suspendedAppPackages)
            .minus(applicablePackages(payload.blockedAppPackages))
            .minus(assignedRoutePackages)
            .minus(targetBlockedPackages)

        // The target list is persisted before any package is unhidden.
        settingsRepository.setBlockedAppPackages(targetBlockedPackages)
        // Set by any failing unhide, enforcement or suspension, so one failure does not stop the
        // later steps.
        var hadErrors = false

        if (isDeviceOwner) {
            (previouslyBlocked - targetBlockedPackages).forEach { pkg ->
                runCatching {
                    // Each package that left the blocked list is unhidden; a failure is logged
                    // without its name and does not stop the loop.
                    dpm.setApplicationHidden(getAdminComponent(), pkg, false)
                }.onFailure {
                    hadErrors = true
                    FileLogger.log("SettingsPreset", "Preset could not release the block on a package.")
                }
            }
        }

        // WebView providers are left out of enforcement.
        val advisoryEnforcement = blockedAppEnforcer.enforce(
            targetBlockedPackages - webViewPackages
        )
        // A failed enforcement only marks the outcome incomplete; the suspension step still runs.
        if (!advisoryEnforcement.isSuccess) hadErrors = true

        // Replaces the manual suspensions as a whole with the target set.
        val suspensionResult = appRestrictionCoordinator.replaceManualSuspended(
            targetSuspendedPackages
        )
        if (!suspensionResult.isSuccess) hadErrors = true

        // The blocked count is the payload's applicable list, not the saved target. Example from
        // above: 3 reported while {a, w} is saved.
        return RestrictionOutcome(
            applicablePackages(payload.blockedAppPackages).size,
            targetSuspendedPackages.size,
            hadErrors
        )
    }

    // ---------------------------------------------------------------------
    // Kiosk apply — suspend
    // ---------------------------------------------------------------------

    private suspend fun applyKiosk(kiosk: PresetKiosk, isDeviceOwner: Boolean): Boolean {
        // Simple flags (no DO required)
        kiosk.title?.let { settingsRepository.setKioskTitle(it) }
        // A null list keeps the stored kiosk apps; an empty list clears them.
        kiosk.appPackages?.let { settingsRepository.setKioskAppPackages(it.toSet()) }
        kiosk.actionButtons?.let { settingsRepository.setKioskActionButtons(it.toSet()) }
        kiosk.appMonitorEnabled?.let { settingsRepository.setKioskAppMonitorEnabled(it) }
        kiosk.settingsInLockTaskEnabled?.let {
            settingsRepository.setKioskSettingsInLockTaskEnabled(it)
        }

        // Returning false means no failure is reported, even though kiosk mode itself was not
        // switched.
        if (!isDeviceOwner) {
            // Without device owner only the flags are stored; the actual lock
            // application is skipped.
            return false
        }

        // A null mode in the preset never switches kiosk mode, but an enabled kiosk still gets its
        // side updates.
        val targetMode = kiosk.modeEnabled
        val currentlyEnabled = settingsRepository.isKioskModeEnabled()
        // Returns true only when one of the lock calls threw.
        return runCatching {
            if (targetMode != null && targetMode != currentlyEnabled) {
                kioskLockManager.applyKioskMode(targetMode)
            } else if (currentlyEnabled) {
                // Still re-apply any side updates (package config etc.)
                kioskLockManager.setLockTaskPackages()
                // The launcher setting follows the app monitor flag, which this method may just
                // have stored.
                kioskLockManager.setKioskAsDefaultLauncher(settingsRepository.isKioskAppMonitorEnabled())
                kioskLockManager.enableKioskModeFeatures()
            }
        }.onFailure {
            // Safety net for the orchestration block.
            FileLogger.log(
                "SettingsPreset",
                "Preset could not apply the kiosk mode: ${it.javaClass.simpleName}"
            )
        }.isFailure
    }

    /** Reapplies what a switch writes only when flipped: the site lists, the ad blocker's refresh schedule, the DNS provider and the firewall tunnel. */
    private suspend fun refreshDependents(payload: SettingsPresetPayload, isDeviceOwner: Boolean) {
        // Site lists, the DNS schedule and the DNS provider are refreshed only when the preset
        // restored preferences.
        if (payload.preferences != null) {
            runCatching { websiteBlockRepository.reloadOperatorChoices() }
                .onFailure { FileLogger.log("SettingsPreset", "Preset could not reload the site lists: ${it.javaClass.simpleName}") }
            // The blocklist refresh is only rescheduled while DNS ad blocking is on; a failure
            // here is dropped without logging.
            if (settingsRepository.getFeatureState("dns_ad_blocking")) {
                runCatching { DnsBlocklistRefreshScheduler.schedule(context) }
            }
            if (isDeviceOwner) {
                // Re-applied only when secure DNS is on, so restored DNS preferences reach the
                // device policy.
                if (settingsRepository.getFeatureState(SecureDnsFeature.id)) {
                    runCatching { SecureDnsFeature.applyPolicy(context, dpm, getAdminComponent(), true) }
                        .onFailure { FileLogger.log("SettingsPreset", "Preset could not re-apply the DNS provider.") }
                }
            }
        }
        if (payload.firewall != null) {
            // With the block in force, the tunnel is rebuilt so the new preferences take hold.
            if (settingsRepository.getFeatureState("block_internet_vpn") && VpnService.prepare(context) == null) {
                runCatching {
                    // A rebuild request is sent to the running service as an intent action; a
                    // refused start is logged.
                    ContextCompat.startForegroundService(
                        context,
                        Intent(context, BlockerVpnService::class.java)
                            .setAction("com.miratra.mdm.firewall.ACTION_REBUILD_INTERFACE")
                    )
                }.onFailure { FileLogger.log("SettingsPreset", "Preset could not rebuild the firewall: ${it.javaClass.simpleName}") }
            }
        }
    }

    /**
     * Gives back both route layers. Returns false when either would not come down.
     */
    private suspend fun releaseActiveRoutes(): Boolean {
        var allReleased = true
        // Each layer is released only when its id is stored, so a device with no active route
        // counts as fully released.
        if (settingsRepository.getActiveEmbeddedRouteId() != null) {
            try {
                // A non-success result counts the same as a thrown error, except that only the
                // thrown error is logged.
                if (!embeddedRouteApplier.release().isSuccess) allReleased = false
            } catch (error: Throwable) {
                allReleased = false
                FileLogger.log(
                    "SettingsPreset",
                    "Preset could not release the route in force: ${error.javaClass.simpleName}",
                )
            }
        }
        if (settingsRepository.getNetworkOnlyRouteId() != null) {
            try {
                // Only a thrown error counts as a failure for the network layer; its return value
                // is not checked.
                routeNetworkApplier.release()
            } catch (error: Throwable) {
                allReleased = false
                FileLogger.log(
                    "SettingsPreset",
                    "Preset could not release the network route: ${error.javaClass.simpleName}",
                )
            }
        }
        return allReleased
    }

    /** Applies the preset's embedded / network-only routes. Returns whether anything fell short. */
    private suspend fun applyRoutes(
        routes: PresetRoutes,
        embeddedRoute: EmbeddedRoute?,
        withheldByRoute: Set<String>
    ): Boolean {
        // Set by any route that did not end up in force; the caller reports it as routeIncomplete.
        var incomplete = false

        routes.embeddedRouteId?.let {
            if (embeddedRoute != null) {
                // A thrown apply is caught and logged, and is then caught by the id check below
                // because the active id will not match.
                val id = runCatching { embeddedRouteApplier.apply(embeddedRoute) }
                if (id.isSuccess && !id.getOrThrow().isSuccess) incomplete = true
                id.exceptionOrNull()?.let { error ->
                    FileLogger.log("SettingsPreset", "Preset could not apply the route: ${error.javaClass.simpleName}")
                }
            }
            // Success is judged by the stored active id, not by the apply result alone.
            val routeAppliedHere = embeddedRoute != null &&
                    settingsRepository.getActiveEmbeddedRouteId() == embeddedRoute.id
            // A missing route also lands here, so a preset naming an unknown route is always
            // reported incomplete.
            if (!routeAppliedHere) {
                incomplete = true
                // Apps the route would have handled get blocked instead
                if (withheldByRoute.isNotEmpty()) {
                    // Packages withheld from the restrictions for the route are blocked and
                    // enforced instead, so they don't stay unrestricted.
                    settingsRepository.setBlockedAppPackages(settingsRepository.getBlockedAppPackages() + withheldByRoute)
                    blockedAppEnforcer.enforce(withheldByRoute)
                }
            }
        }

        // The network-only layer is applied independently of the embedded one.
        routes.networkOnlyRouteId?.let {
            // A route id unknown to the repository and a thrown apply both count as not applied.
            val routeApplied = routeRepository.appliedRoute(it)?.let { route ->
                val id = runCatching { routeNetworkApplier.apply(route) }
                id.exceptionOrNull()?.let { error ->
                    FileLogger.log("SettingsPreset", "Preset could not apply the network route: ${error.javaClass.simpleName}")
                }
                id
            }?.isSuccess ?: false
            if (!routeApplied) incomplete = true
        }

        // Runs after both layers, so it sees whichever route id ended up stored.
        mergeSiteLimitRecord(routes)

        return incomplete
    }

    private suspend fun mergeSiteLimitRecord(routes: PresetRoutes) {
        // The embedded route id takes precedence, falling back to the network-only id.
        val activeRouteId = settingsRepository.getActiveEmbeddedRouteId()
            ?: settingsRepository.getNetworkOnlyRouteId()
        // With no route in force, the site records are left untouched.
        if (activeRouteId == null) {
            return
        }

        // Merged with what is stored, not replaced. Example: stored {a} and preset {b} give {a,
        // b}.
        if (routes.siteSelectedPackages.isNotEmpty()) {
            val kept = preferencesManager.loadStringSet(
                "route_site_selected_packages",
                emptySet()
            )
            preferencesManager.saveStringSet(
                "route_site_selected_packages",
                kept + routes.siteSelectedPackages
            )
        }
        // The preset can only turn the site firewall on; false leaves the stored value.
        if (routes.siteFirewallEnabled) {
            preferencesManager.saveBoolean("route_site_firewall_enabled", true)
        }
    }

    /** The given packages without critical system packages and without this app itself. */
    private fun applicablePackages(packageNames: List<String>): Set<String> {
        // Example: [x, x, this app, a critical package] gives {x}.
        return packageNames.toSet() - CriticalSystemPackages.ALL - context.packageName
    }

    /**
     * Collected by applyRestrictions for the report and the log.
     */
    private data class RestrictionOutcome(
        val blockedApps: Int,
        val suspendedApps: Int,
        val incomplete: Boolean
    )

    private companion object {
        private const val TAG = "SettingsPreset"
        private const val EXPORT_DIR = "exports"
        private const val KEY_DONATION_UNLOCK = "donation_unlock_enabled"
        private const val FIRST_VERSION_WITH_ADD_USER_TOGGLE = 36

        /**
         * Written into every payload that currentConfiguration builds.
         */
        private const val SCHEMA_VERSION = 1

        /**
         * Fallback WebView-provider packages, used when the live provider
         * can't be determined.
         */
        val KNOWN_WEBVIEW_PROVIDERS: Set<String> = setOf(
            "com.google.android.webview",
            "com.android.webview",
            "com.android.chrome",
            "org.chromium.webview_shell",
            "com.chrome.beta",
            "com.chrome.dev",
            "com.chrome.canary",
            "com.microsoft.emmx"
        )
    }
}

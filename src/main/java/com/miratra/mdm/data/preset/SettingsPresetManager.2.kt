package com.miratra.mdm.data.preset

import android.content.Context
import com.miratra.mdm.appblocker.SystemUpdateAppBlocker
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.data.model.PresetBehavior
import com.miratra.mdm.data.model.PresetKiosk
import com.miratra.mdm.data.model.PresetRoutes
import com.miratra.mdm.data.model.PresetWatermark
import com.miratra.mdm.data.model.SettingsPresetPayload
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.features.registry.FeatureRegistry
import com.miratra.mdm.features.watermark.WatermarkState
import com.miratra.mdm.routes.domain.RouteNetworkApplier
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SettingsPresetManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val preferencesManager: PreferencesManager,
    private val systemUpdateAppBlocker: SystemUpdateAppBlocker,
    private val routeNetworkApplier: RouteNetworkApplier
) {
    private companion object {
        /**
         * Written into every payload this class builds as its schema version, so an importer can
         * tell which layout it is reading.
         */
        private const val SCHEMA_VERSION = 1
    }

    // Gathers the current settings, feature states, kiosk and route data into one preset payload.
    suspend fun currentConfiguration(presetName: String): SettingsPresetPayload {
        // Read once so the same value decides both the exported route id and whether its extra
        // subnets are collected.
        val embeddedRouteId = settingsRepository.getActiveEmbeddedRouteId()
        // The first four arguments are positional. The timestamp is epoch milliseconds at export
        // time. Every list is sorted, so unchanged settings export in the same order. This app's
        // own package is dropped from the blocked and suspended lists. A failure while reading the
        // live route gives null rather than aborting the export.
        return SettingsPresetPayload(
            SCHEMA_VERSION,
            presetName,
            System.currentTimeMillis(),
            63,
            featureStates = FeatureRegistry.allFeatures.associate { feature ->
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
                toggleOnBoot = settingsRepository.isToggleOnStart(),
                useCheckboxMode = settingsRepository.useCheckbox(),
                disableAllUpdates = settingsRepository.areAllUpdatesDisabled(),
                showBootToast = settingsRepository.isShowBootToastEnabled(),
                appUninstallerEnabled = systemUpdateAppBlocker.isEnabled()
            ),
            appBlocker = settingsRepository.getBlockedAppPackages()
                .filterNot { it == context.packageName }
                .sorted(),
            appSuspender = settingsRepository.getSuspendedAppPackages()
                .filterNot { it == context.packageName }
                .sorted(),
            factoryReset = settingsRepository.getCustomFrpIds().sorted(),
            kiosk = PresetKiosk(
                enabled = settingsRepository.isKioskModeEnabled(),
                title = settingsRepository.getKioskTitle(),
                apps = settingsRepository.getKioskAppPackages().sorted(),
                actions = settingsRepository.getKioskActionButtons().sorted(),
                appMonitorEnabled = settingsRepository.isKioskAppMonitorEnabled(),
                lockTaskEnabled = settingsRepository.isKioskSettingsInLockTaskEnabled()
            ),
            dpm = exportPreferences(),
            remoteBlock = exportFirewall(),
            routes = PresetRoutes(
                embeddedRouteId = embeddedRouteId,
                embeddedAdditionalSubnets = if (embeddedRouteId == null) {
                    // With no embedded route active, no additional subnets are exported, whatever
                    // is stored.
                    emptyList()
                } else {
                    // Sorted for a stable order across exports.
                    embeddedRouteAdditions().sorted()
                },
                activeLiveRouteId = runCatching { routeNetworkApplier.activeRouteId() }.getOrNull(),
                siteSelectedPackages = preferencesManager
                    .loadStringSet("route_site_selected_packages", emptySet())
                    .sorted(),
                siteFirewallEnabled = preferencesManager.loadBoolean("route_site_firewall_enabled", false)
            )
        )
    }

}

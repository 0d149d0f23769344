package com.miratra.mdm.data.preset

import android.app.admin.DevicePolicyManager
import android.content.Context
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.data.model.PresetFirewall
import com.miratra.mdm.data.model.PresetFirewallPolicy
import com.miratra.mdm.data.model.PresetFirewallRule
import com.miratra.mdm.data.model.PresetPreferences
import com.miratra.mdm.data.model.SettingsPresetPayload
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.features.registry.FeatureRegistry
import com.miratra.mdm.firewall.data.FirewallDao
import com.miratra.mdm.routes.data.RouteRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class SettingsPresetManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val preferencesManager: PreferencesManager,
    private val codec: SettingsPresetCodec,
    private val dpm: DevicePolicyManager,
    private val firewallDao: FirewallDao,
    private val routeRepository: RouteRepository
) {
    /**
     * A non-empty stored set always wins. Only an empty or missing one falls back to the blocked
     * packages minus the embedded route snapshot, e.g. blocked {a, b, c} minus snapshot {b} gives
     * {a, c}.
     */
    private suspend fun embeddedRouteAdditions(): Set<String> {
        val stored = preferencesManager.loadStringSet("embedded_route_added", emptySet())
        if (stored.isNotEmpty()) return stored

        // Without a stored set, the additions are the blocked packages missing
        // from the embedded route snapshot.
        return settingsRepository.getBlockedAppPackages() -
            settingsRepository.getEmbeddedRouteBlockedSnapshot()
    }

    suspend fun writeExport(): File = withContext(Dispatchers.IO) {
        val payload = currentConfiguration("Switch export")
        val directory = File(context.cacheDir, "exports").apply { mkdirs() }
        // Earlier exports are deleted first, so the cache keeps only the newest file. If the
        // directory can't be listed, nothing is deleted.
        directory.listFiles()?.forEach { it.delete() }
        // Names have minute resolution, so two exports in the same minute get the same name.
        // Locale.US keeps the digits ASCII.
        val timestamp = SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.US).format(Date())
        File(directory, "switch-settings-$timestamp.json").apply {
            writeText(codec.encodeExport(payload))
        }
    }

    private fun exportPreferences(): PresetPreferences {
        // Sorted maps keep the key order stable across exports of the same settings.
        val booleans = sortedMapOf<String, Boolean>()
        val integers = sortedMapOf<String, Int>()
        val longs = sortedMapOf<String, Long>()
        val floats = sortedMapOf<String, Float>()
        val strings = sortedMapOf<String, String>()
        val stringSets = sortedMapOf<String, List<String>>()
        // Only keys that PresetPreferenceScope accepts as portable are exported. Values of any
        // other type are skipped, and non-String set elements are dropped.
        preferencesManager.prefs.all.forEach { (key, value) ->
            if (!PresetPreferenceScope.isPortable(key)) return@forEach
            when (value) {
                is Boolean -> booleans[key] = value
                is Int -> integers[key] = value
                is Long -> longs[key] = value
                is Float -> floats[key] = value
                is String -> strings[key] = value
                is Set<*> -> stringSets[key] = value.filterIsInstance<String>().sorted()
            }
        }
        return PresetPreferences(booleans, integers, longs, floats, strings, stringSets)
    }

    private suspend fun exportFirewall(): PresetFirewall = withContext(Dispatchers.IO) {
        // Policies are sorted by package, while rules keep the order the DAO returns.
        val policies = firewallDao.getPolicies()
            .sortedBy { it.packageName }
            .map {
                PresetFirewallPolicy(
                    it.packageName,
                    it.policyMode,
                    it.blockQuic,
                    it.blockDot,
                    it.enabled
                )
            }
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
     * For version codes below 36, only a disabled block_add_user entry is removed; an enabled one
     * is kept.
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

    suspend fun preview(payload: SettingsPresetPayload): PresetPreview {
        // Feature IDs unknown to FeatureRegistry are ignored in both counts.
        val importableFeatures = applicableFeatures(payload)
            .filterKeys { featureId -> FeatureRegistry.allFeatures.any { it.id == featureId } }
        val featureChanges = importableFeatures.count { (id, enabled) ->
            settingsRepository.getFeatureState(id) != enabled
        }
        val isDeviceOwner = dpm.isDeviceOwnerApp(context.packageName)
        // The embedded route is preferred over the network-only one. No route is shown unless this
        // app is device owner, and an unknown ID shows as itself.
        val targetRoute = payload.routes
            ?.let { it.embeddedRouteId ?: it.networkOnlyRouteId }
            ?.let { routeId ->
                if (isDeviceOwner) routeRepository.byId(routeId)?.title ?: routeId else null
            }
        // Stays null unless this app is device owner and the preset's kiosk state differs from the
        // current one.
        val targetKioskEnabled = payload.kiosk.modeEnabled
            ?.takeIf { isDeviceOwner && it != settingsRepository.isKioskModeEnabled() }
        val portableSettings = payload.preferences?.booleans.orEmpty()
        // True only when the preset turns donation unlock on while it is currently off.
        val donationUnlockChanges = portableSettings["donation_unlock_enabled"] == true &&
            !preferencesManager.loadBoolean("donation_unlock_enabled", false)

        // Null counts mean the preset has no such section.
        return PresetPreview(
            payload.presetName,
            payload.createdAt,
            importableFeatures.count { it.value },
            featureChanges,
            applicablePackages(payload.blockedAppPackages).size,
            applicablePackages(payload.suspendedAppPackages).size,
            payload.kiosk.appPackages?.size ?: 0,
            isDeviceOwner,
            payload.preferences?.let(::portableEntries)?.size,
            payload.firewall?.policies?.size,
            payload.firewall?.rules?.size,
            targetRoute,
            targetKioskEnabled,
            donationUnlockChanges
        )
    }
}

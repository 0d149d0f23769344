package com.miratra.mdm.data.preset

import android.app.admin.DevicePolicyManager
import android.content.Context
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.data.model.PresetFirewall
import com.miratra.mdm.data.model.PresetPreferences
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.features.registry.FeatureRegistry
import com.miratra.mdm.firewall.data.FirewallAppPolicyEntity
import com.miratra.mdm.firewall.data.FirewallDao
import com.miratra.mdm.firewall.data.FirewallRuleEntity
import com.miratra.mdm.utils.FileLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SettingsPresetManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val preferencesManager: PreferencesManager,
    private val dpm: DevicePolicyManager,
    private val firewallDao: FirewallDao
) {

    /**
     * Mutable tallies shared across applyFeature calls, so one object collects the totals for a
     * whole restore.
     */
    private class FeatureOutcome(var changed: Int = 0, var failed: Int = 0)

    private suspend fun applyFeature(
        featureId: String,
        desiredState: Boolean,
        isDeviceOwner: Boolean,
        outcome: FeatureOutcome
    ) {
        /**
         * An id missing from the registry is ignored and counted neither as changed nor as failed.
         */
        val feature = FeatureRegistry.allFeatures.find { it.id == featureId } ?: return
        /**
         * A feature already in the desired state is skipped: no policy call, and it is not counted
         * as changed.
         */
        if (settingsRepository.getFeatureState(featureId) == desiredState) return
        try {
            // The policy is applied before the state is stored, so a throwing policy leaves the
            // stored state as it was. Without device owner only the stored state changes.
            if (isDeviceOwner) feature.applyPolicy(context, dpm, getAdminComponent(), desiredState)
            settingsRepository.setFeatureState(featureId, desiredState)
            outcome.changed++
        } catch (t: Throwable) {
            // A single feature failing must not abort the rest of the restore.
            if (t is CancellationException) throw t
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
        val prefs = preferencesManager.prefs
        val current = prefs.all
        val incoming = file.portableEntries()

        // Drop values whose type disagrees with what this device stores. Keeping one would
        // put the preference into a state its typed reader can never parse again.
        val safe = incoming.filter { (key, value) -> isSameKind(current[key], value) }
        val skipped = incoming.size - safe.size

        val editor = prefs.edit()
        // Removal checks the unfiltered incoming keys, so a key skipped for its type is neither
        // removed nor overwritten and keeps this device's value.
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
        // Counts written values only; removed and skipped keys are not included.
        return safe.size
    }

    private fun PresetPreferences.portableEntries(): Map<String, Any> {
        val entries = mutableMapOf<String, Any>()
        // If a key appears in more than one typed map, the later putAll wins, and string sets
        // override everything.
        entries.putAll(booleans)
        entries.putAll(ints)
        entries.putAll(longs)
        entries.putAll(floats)
        entries.putAll(strings)
        stringSets.forEach { (key, value) -> entries[key] = value.toSet() }
        // Non-portable keys are dropped here, so they are never written, removed or counted.
        return entries.filterKeys { PresetPreferenceScope.isPortable(it) }
    }

    private fun isSameKind(stored: Any?, incoming: Any): Boolean {
        // A key with no value stored here accepts any type.
        if (stored == null) return true
        // A StringSet arrives as a Set of any element type; only the vessel has to match,
        // because non-String entries are filtered out when the set is written.
        if (stored is Set<*>) return incoming is Set<*>
        // Exact class match: Int 5 stored here against Long 5 incoming counts as a mismatch and is
        // skipped.
        return stored.javaClass == incoming.javaClass
    }

    private suspend fun restoreFirewall(file: PresetFirewall): Pair<Int, Int> {
        val now = System.currentTimeMillis()
        // For a repeated package name the first policy is kept. Rules are not deduplicated.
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
        firewallDao.replaceAll(policies, rules)
        return policies.size to rules.size
    }
}

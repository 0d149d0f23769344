/*
 * Holds one settings preset as plain data: version and origin fields, feature flags keyed by name,
 * package lists and per-area sections. Every property has a default value.
 */
package com.miratra.mdm.data.model

data class SettingsPresetPayload(
    val schemaVersion: Int = 0,
    val presetName: String = "",
    val createdAt: Long = 0,
    val producedByVersionCode: Int = 0,
    val features: Map<String, Boolean> = emptyMap(),
    val behavior: PresetBehavior = PresetBehavior(),
    val blockedAppPackages: List<String> = emptyList(),
    val suspendedAppPackages: List<String> = emptyList(),
    val customFrpIds: List<String> = emptyList(),
    val kiosk: PresetKiosk = PresetKiosk(),
    val preferences: PresetPreferences? = null,
    val firewall: PresetFirewall? = null,
    val routes: PresetRoutes? = null,
    val watermark: PresetWatermark? = null
)

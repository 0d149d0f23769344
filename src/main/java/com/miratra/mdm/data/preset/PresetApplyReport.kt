package com.miratra.mdm.data.preset

/**
 * Result of applying a preset: counts of what was changed on this device.
 *
 * [firewallApps] / [firewallRules] stay null when no firewall counts were reported.
 */
data class PresetApplyReport(
    val presetName: String,
    val protectionsChanged: Int,
    val protectionsFailed: Int,
    val blockedApps: Int,
    val suspendedApps: Int,
    val kioskApps: Int,
    val isDeviceOwner: Boolean,
    val restrictionsIncomplete: Boolean,
    val otherSettings: Int = 0,
    val firewallApps: Int? = null,
    val firewallRules: Int? = null,
    val routeIncomplete: Boolean = false
)

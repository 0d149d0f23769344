package com.miratra.mdm.data.preset

/**
 * The consequence of applying a preset, computed against the current device before anything
 * is written.
 */
data class PresetPreview(
    val presetName: String,
    val createdAt: Long,

    val protectionsOn: Int,
    val protectionsChanging: Int,

    val blockedApps: Int,
    val suspendedApps: Int,
    val kioskApps: Int,
    val isDeviceOwner: Boolean,

    val otherSettings: Int? = null,
    val firewallApps: Int? = null,
    val firewallRules: Int? = null,
    /** Display name of a site route it activates; null when it carries none. */
    val routeTitle: String? = null,
    /** Whether the import turns Kiosk Mode on or off. Null when it says nothing about it. */
    val kioskModeChange: Boolean? = null,
    val opensDonationUnlock: Boolean = false,
)

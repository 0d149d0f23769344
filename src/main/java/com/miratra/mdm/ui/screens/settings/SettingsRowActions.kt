/*
 * Bundles thirteen callbacks for settings-screen rows into one holder whose references are
 * read-only, so they travel together as a single value.
 */
package com.miratra.mdm.ui.screens.settings

/**
 * Keyed actions take a String and toggles add a Boolean; the two unsupported actions receive the
 * whole FeatureToggle or SettingItemModel, and the rest take no arguments.
 */
internal class SettingsRowActions(
    val onNavigate: (String) -> Unit,
    val onToggleSetting: (String, Boolean) -> Unit,
    val onToggleProtection: (String, Boolean) -> Unit,
    val onFavorite: (String) -> Unit,
    val onUnsupportedProtection: (FeatureToggle) -> Unit,
    val onUnsupportedSetting: (SettingItemModel) -> Unit,
    val onLockSettings: () -> Unit,
    val onRemovalOptions: () -> Unit,
    val onUpdateChannel: () -> Unit,
    val onExportSettings: () -> Unit,
    val onImportPreset: () -> Unit,
    val onInstallApkFromFile: () -> Unit,
    val onWatermark: () -> Unit
)

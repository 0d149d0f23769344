/*
 * Immutable data for one app row: package, display name, protection state, system and launcher
 * flags.
 */
package com.miratra.mdm.ui.screens.uninstallprotection

data class ProtectedAppItem(
    val packageName: String,
    val appName: String,
    val isProtected: Boolean,
    val isSystemApp: Boolean = false,
    /** 在 launcher 抽屉有入口的 app. */
    val hasLauncherEntry: Boolean = false,
)

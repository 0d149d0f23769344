package com.miratra.mdm.ui.screens.uninstallprotection

/**
 * list filter: LAUNCHABLE 默认; ALL 显示全部 app.
 */
enum class UninstallProtectionFilter { LAUNCHABLE, ALL }

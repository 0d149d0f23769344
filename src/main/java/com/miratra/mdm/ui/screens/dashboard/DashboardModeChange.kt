/*
 * Calls the given mode-change callback once; although declared suspend, it never suspends.
 */
package com.miratra.mdm.ui.screens.dashboard

internal suspend fun notifyDashboardModeChanged(
    onModeChanged: () -> Unit,
) {
    onModeChanged()
}

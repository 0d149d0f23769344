/*
 * Holds one settings section's display data and works out its counters once, when it is built,
 * from its entries.
 */
package com.miratra.mdm.ui.screens.settings

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** One section on the settings screen (one tile, or a virtual section). */
internal data class SettingsGroup(
    val key: String,
    @StringRes val titleRes: Int,
    val icon: ImageVector,
    val accent: Color,
    val entries: List<SettingsListEntry>,
) {
    /**
     * Unsupported toggles are left out of both toggle counts, so activeCount never exceeds
     * toggleCount.
     */
    val toggleCount: Int = entries.count { it.isToggle && it.isSupported }
    val activeCount: Int = entries.count { it.isToggle && it.isSupported && it.isActive }
    /**
     * Action entries are counted whether or not they are supported.
     */
    val actionCount: Int = entries.count { !it.isToggle }
    val hasToggles: Boolean = toggleCount > 0
    /**
     * True with at least one supported toggle and no action entries; an empty group is false.
     */
    val isPureToggleGroup: Boolean = toggleCount > 0 && actionCount == 0
}

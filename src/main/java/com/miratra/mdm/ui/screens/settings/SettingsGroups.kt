/*
 * Turns the settings UI state into the ordered sections of the settings screen. Tile groups come
 * first, in SettingsTile entry order, followed by fallback groups for protection categories.
 * virtualSettingsGroup builds the favorites and active sections from entries the caller has
 * already picked.
 */
package com.miratra.mdm.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Star

import com.miratra.mdm.R
import com.miratra.mdm.ui.theme.tileAmber
import com.miratra.mdm.ui.theme.tileGreen
import com.miratra.mdm.ui.theme.tileTeal

/**
 * Merges modular settings and category protections into one group per tile, followed by
 * one group for each non-empty protection category that no tile claims.
 */
internal fun buildSettingsGroups(uiState: SettingsUiState): List<SettingsGroup> {
    // Protection categories named by any tile. This set keeps a category from showing both inside
    // a tile and as a group of its own.
    val claimedProtectionCategories =
        SettingsTile.entries.mapNotNull { it.protectionTitleRes }.toSet()
    val tileGroups = SettingsTile.entries.mapNotNull { tile ->
        val modular = tile.modularCategory
            ?.let { uiState.settingItemsByCategory[it].orEmpty() }
            ?.map(SettingsListEntry::Modular)
            .orEmpty()
        // The null check stops tiles without a protection category from matching. All categories
        // with the tile's title id are merged.
        val protection = uiState.protectionCategoryToggles
            .filter { tile.protectionTitleRes != null && it.titleResId == tile.protectionTitleRes }
            .flatMap { category ->
                category.toggles.map(SettingsListEntry::Protection)
            }
        // Lead entries keep their order from the state list and always come first, whatever
        // modularFirst says.
        val modularLead = modular.filter { it.model.feature.id in tile.leadingFeatureIds }
        val modularRest = modular.filter { it.model.feature.id !in tile.leadingFeatureIds }
        // Example: lead [a], rest [b], protection [p] gives a,b,p when modularFirst is true, else
        // a,p,b.
        val entries = modularLead + if (tile.modularFirst) {
            modularRest + protection
        } else {
            protection + modularRest
        }
        // A tile with nothing to show produces no group and drops out of the result.
        entries.takeIf { it.isNotEmpty() }?.let {
            SettingsGroup(
                key = tile.key,
                titleRes = tile.titleRes,
                icon = tile.icon,
                accent = tile.accent,
                entries = it,
            )
        }
    }
    // Unclaimed categories with no toggles are skipped. Each fallback key is built from the
    // category's title resource id.
    val extraProtectionGroups = uiState.protectionCategoryToggles
        .filter { it.titleResId !in claimedProtectionCategories && it.toggles.isNotEmpty() }
        .map { category ->
            SettingsGroup(
                key = "protection_category:${category.titleResId}",
                titleRes = category.titleResId,
                icon = Icons.Default.Shield,
                accent = tileTeal,
                entries = category.toggles.map(SettingsListEntry::Protection),
            )
        }
    return tileGroups + extraProtectionGroups
}

/**
 * Any key other than FAVORITES gives the active section, and its key is set to ACTIVE whatever was
 * passed.
 */
internal fun virtualSettingsGroup(key: String, entries: List<SettingsListEntry>): SettingsGroup =
    if (key == SettingsGroupKeys.FAVORITES) {
        SettingsGroup(key, R.string.settings_section_favorites, Icons.Default.Star, tileAmber, entries)
    } else {
        SettingsGroup(SettingsGroupKeys.ACTIVE, R.string.settings_section_active, Icons.Default.Shield, tileGreen, entries)
    }

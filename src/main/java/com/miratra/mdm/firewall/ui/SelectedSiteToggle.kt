/*
 * Toggles one site in a shared selected-sites list: checking appends it, even if already present,
 * and unchecking removes its first occurrence.
 */
package com.miratra.mdm.firewall.ui

import androidx.compose.runtime.MutableState

internal class SelectedSiteToggle(
    private val site: String,
    private val selectedSites: MutableState<List<String>>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        selectedSites.value = if (checked) selectedSites.value + site else selectedSites.value - site
    }
}

/*
 * Groups feature toggles under one title, held as an integer resource id.
 */
package com.miratra.mdm.ui.screens.settings

data class ProtectionCategoryToggle(
    val titleResId: Int,
    val toggles: List<FeatureToggle>,
)

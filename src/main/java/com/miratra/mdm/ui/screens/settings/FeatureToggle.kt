package com.miratra.mdm.ui.screens.settings

import com.miratra.mdm.features.api.ProtectionFeature

/**
 * UI state for feature toggles
 */
data class FeatureToggle(
    val feature: ProtectionFeature,
    val isEnabled: Boolean,
    val isSupported: Boolean = true,
    val requiredApi: Int = 0,
    val conflictReasonResId: Int? = null, // StringRes
)

/*
 * Pairs a protection feature with whether it is currently active.
 */
package com.miratra.mdm.ui.screens.dashboard

import com.miratra.mdm.features.api.ProtectionFeature

data class FeatureStatus(
    val feature: ProtectionFeature,
    val isActive: Boolean
)

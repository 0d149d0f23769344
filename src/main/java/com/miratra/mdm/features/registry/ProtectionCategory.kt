package com.miratra.mdm.features.registry

import com.miratra.mdm.features.api.ProtectionFeature

/**
 * Defines a display category that groups related [ProtectionFeature] items for the UI.
 */
data class ProtectionCategory(
    val titleResId: Int,
    val features: List<ProtectionFeature>
)

package com.miratra.mdm.features.registry

import android.os.Build
import com.miratra.mdm.features.api.ProtectionFeature

/**
 * Central registry that provides feature lookup utilities.
 * Derived from [CategoryRegistry].
 */
object FeatureRegistry {

    /**
     * The first object with a given id wins, in category-then-feature order. Later objects with
     * the same id are dropped even if they are different objects.
     */
    val allFeatures: List<ProtectionFeature> =
        CategoryRegistry.allCategories
            .flatMap { it.features }
            .distinctBy { it.id }   // dedup by ID

    /**
     * Checks whether the given feature is supported on the current device's API level.
     */
    fun isSupported(feature: ProtectionFeature): Boolean =
        Build.VERSION.SDK_INT >= feature.requiredSdkVersion

    /**
     * Returns all features supported on the current device.
     */
    val supportedFeatures: List<ProtectionFeature>
        get() = allFeatures.filter { isSupported(it) }
}

/*
 * Maps a feature toggle to its feature id, returned as Any.
 */
package com.miratra.mdm.ui.screens.settings

object FeatureIdSelector : Function1<FeatureToggle, Any> {
    override fun invoke(it: FeatureToggle) = it.feature.id
}

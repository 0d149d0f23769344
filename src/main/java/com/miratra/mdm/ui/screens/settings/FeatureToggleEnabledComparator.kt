package com.miratra.mdm.ui.screens.settings

// Orders disabled toggles before enabled ones.
class FeatureToggleEnabledComparator<T> : Comparator<T> {
    /**
     * Elements must be FeatureToggle or the cast throws; false sorts before true.
     */
    override fun compare(o1: T, o2: T): Int =
        compareValues((o1 as FeatureToggle).isEnabled, (o2 as FeatureToggle).isEnabled)
}

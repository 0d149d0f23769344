package com.miratra.mdm.ui.screens.settings

/** Keys for the virtual (non-tile) settings sections. */
internal object SettingsGroupKeys {
    /**
     * The "virtual:" prefix sets these apart from the "protection_category:" keys.
     */
    const val ACTIVE = "virtual:active"
    const val FAVORITES = "virtual:favorites"
}

package com.miratra.mdm.ui.screens.settings

/**
 * Actions pending on the settings screen.
 */
enum class PendingAction {
    /**
     * Renaming a constant changes its name() string and what valueOf() accepts.
     */
    SAVE_CHANGES,
    REMOVE_PROTECTION
}

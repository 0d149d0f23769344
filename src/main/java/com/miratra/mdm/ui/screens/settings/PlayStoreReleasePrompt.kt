/*
 * Lists exactly three prompt cases, one for each situation callers choose between.
 */
package com.miratra.mdm.ui.screens.settings

enum class PlayStoreReleasePrompt {
    AFTER_SAVE,
    AFTER_REMOVAL,
    RESTART_RECOMMENDED,
}

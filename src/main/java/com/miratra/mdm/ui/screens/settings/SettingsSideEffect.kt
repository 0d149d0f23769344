/*
 * Sealed set of one-off settings screen effects; NavigateBack is its only case.
 */
package com.miratra.mdm.ui.screens.settings

sealed class SettingsSideEffect {
    object NavigateBack : SettingsSideEffect()
}

package com.miratra.mdm.ui.screens.updatesettings

/** One-off results of [UpdateSettingsViewModel] that the screen acts on. */
sealed interface UpdateSettingsSideEffect {
    /** The app language changed; the activity must be recreated to show it. */
    data object LanguageChanged : UpdateSettingsSideEffect
}

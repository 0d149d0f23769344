package com.miratra.mdm.settingsfeatures.api

/** A setting that navigates to an app screen identified by its route. */
interface NavigationalSetting : SettingsFeature {
    /**
     * Names the target screen; kept separate from id, which need not match it.
     */
    val route: String
}

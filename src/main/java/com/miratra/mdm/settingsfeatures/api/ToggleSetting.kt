package com.miratra.mdm.settingsfeatures.api

/** A setting that can be switched on or off. */
interface ToggleSetting : SettingsFeature

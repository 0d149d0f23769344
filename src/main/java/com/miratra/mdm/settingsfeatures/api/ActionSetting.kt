package com.miratra.mdm.settingsfeatures.api

/** An action some code must handle, as opposed to internal navigation. */
interface ActionSetting : SettingsFeature

package com.miratra.mdm.settingsfeatures.api

/** An action that makes a destructive change. */
interface DestructiveActionSetting : ActionSetting

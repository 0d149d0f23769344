package com.miratra.mdm.provisioning

/**
 * Tri-state observation for settings that cannot always be read directly.
 */
internal enum class ObservedSettingState {
    ENABLED,
    DISABLED,
    /**
     * Used when the setting could not be read, as distinct from DISABLED.
     */
    UNKNOWN,
}

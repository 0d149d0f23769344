package com.miratra.mdm.provisioning

/**
 * Identifies which settings screen a LocatedSettingsScreen opens.
 */
internal enum class SettingsScreenKind {
    DEVELOPER_OPTIONS,
    DEVICE_INFO,
    WIRELESS_DEBUGGING,
}

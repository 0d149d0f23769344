/*
 * Two install targets a provisioning flow can pick between.
 */
package com.miratra.mdm.ui.screens.provisioning

internal enum class InstallMode {
    MDM,
    KIOSK
}

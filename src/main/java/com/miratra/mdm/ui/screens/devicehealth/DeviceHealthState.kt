package com.miratra.mdm.ui.screens.devicehealth

/** What the device health screen shows; starts refreshing, with every check UNKNOWN. */
data class DeviceHealthState(
    val isRefreshing: Boolean = true,
    val deviceOwnerStatus: DeviceHealthStatus = DeviceHealthStatus.UNKNOWN,
    val adminActiveStatus: DeviceHealthStatus = DeviceHealthStatus.UNKNOWN,
    val vpnPermissionStatus: DeviceHealthStatus = DeviceHealthStatus.UNKNOWN,
    val vpnAlwaysOnStatus: DeviceHealthStatus = DeviceHealthStatus.UNKNOWN,
    val vpnActiveStatus: DeviceHealthStatus = DeviceHealthStatus.UNKNOWN,
    val protections: List<ProtectionHealth> = emptyList(),
) {
    val activeProtections: List<ProtectionHealth>
        get() = protections.filter { it.displayStatus == DeviceHealthStatus.ACTIVE }

    val protectionsNeedingAttention: List<ProtectionHealth>
        get() = protections.filter { it.displayStatus != DeviceHealthStatus.ACTIVE }

    /** Device owner and admin active, and every switched-on protection in force on the device. */
    val isHealthy: Boolean
        get() = deviceOwnerStatus == DeviceHealthStatus.ACTIVE &&
            adminActiveStatus == DeviceHealthStatus.ACTIVE &&
            protectionsNeedingAttention.isEmpty()
}

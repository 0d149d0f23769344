package com.miratra.mdm.provisioning

import com.miratra.mdm.provisioning.adb.LocalAdbEndpointState

/**
 * One reading of the device's provisioning-relevant state. A null port or flag means no value was
 * obtained.
 */
internal data class LocalProvisioningSnapshot(
    val developerOptions: ObservedSettingState,
    val adbDebugging: ObservedSettingState,
    val declaredTcpPort: Int?,
    val localAdbPort: Int?,
    val localAdbState: LocalAdbEndpointState,
    val unknownOpenPort: Int?,
    val rootBinaryPresent: Boolean,
    val enrollableWithoutReset: Boolean?,
    val wirelessDebuggingSupported: Boolean,
    val wirelessDebugging: ObservedSettingState,
    val wirelessDebugPorts: WirelessDebugPorts,
)

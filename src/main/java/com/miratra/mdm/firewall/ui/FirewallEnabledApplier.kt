/*
 * Turns the block-internet VPN policy on or off, according to the flag fixed at construction,
 * through the device policy manager and this app's admin component.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.features.impl.BlockInternetVpnFeature

internal class FirewallEnabledApplier(
    private val viewModel: FirewallViewModel,
    private val enabled: Boolean,
) {
    suspend fun apply() {
        BlockInternetVpnFeature.applyPolicy(
            context = viewModel.context,
            dpm = viewModel.devicePolicyManager,
            admin = MiraTraDeviceAdminReceiver.getComponentName(viewModel.context),
            enable = enabled,
        )
    }
}

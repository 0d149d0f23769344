/*
 * Checks VPN consent when invoked. If the user has not yet approved this app, it lifts the VPN
 * configuration restriction and shows the system request. Otherwise it reports a granted result to
 * the view model.
 */
package com.miratra.mdm.ui.screens.settings

import android.content.Context
import android.content.Intent
import android.net.VpnService
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import com.miratra.mdm.utils.VpnConfigRestrictionGuard

internal class SettingsVpnPermissionCheck(
    private val context: Context,
    private val vpnPermissionLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val viewModel: SettingsViewModel,
) : suspend (Unit) -> Unit {
    override suspend fun invoke(unit: Unit) {
        // VpnService.prepare returns null when the app is already prepared, so no consent dialog
        // is needed.
        val vpnIntent = VpnService.prepare(context)
        if (vpnIntent != null) {
            // VPN 설정 제한을 해제한 뒤 VpnService 권한 요청을 띄운다
            VpnConfigRestrictionGuard.lift(context)
            vpnPermissionLauncher.launch(vpnIntent)
        } else {
            // Consent already exists, so report success right away without using the launcher.
            viewModel.onEvent(SettingsEvent.OnVpnPermissionResult(true))
        }
    }
}

package com.miratra.mdm.ui.screens.settings

import android.content.Context
import android.content.Intent
import android.net.VpnService
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult

fun requestVpnPermission(
    context: Context,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    viewModel: SettingsViewModel
) {
    // VpnService.prepare returns null when this app already holds VPN consent. Otherwise it
    // returns an intent asking the user.
    val intent = VpnService.prepare(context)
    if (intent != null) {
        // VPN permission not granted or needs reconfirmation
        launcher.launch(intent)
    } else {
        // Permission already granted or not needed
        viewModel.onEvent(SettingsEvent.OnVpnPermissionResult(true))
    }
}

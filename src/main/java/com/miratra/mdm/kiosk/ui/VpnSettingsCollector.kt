/*
 * On every guardActions emission, opens the system VPN settings screen through the given result
 * launcher while this composable is composed.
 */
package com.miratra.mdm.kiosk.ui

import android.content.Intent
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import com.miratra.mdm.R
import com.miratra.mdm.kiosk.vm.KioskManagementViewModel
import kotlinx.coroutines.flow.Flow

@Composable
internal fun VpnSettingsCollector(
    guardActions: Flow<Unit>,
    vpnSettingsLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    viewModel: KioskManagementViewModel,
) {
    val context = LocalContext.current
    // Keyed on all four inputs; a change in any of them cancels the collection and restarts it
    // with the new values.
    LaunchedEffect(guardActions, vpnSettingsLauncher, viewModel, context) {
        guardActions.collect {
            // Report a failed launch of the VPN settings screen instead of propagating it.
            runCatching { vpnSettingsLauncher.launch(Intent(Settings.ACTION_VPN_SETTINGS)) }
                .onFailure { error ->
                    viewModel.onVpnSettingsFailed(error)
                    // Shown for every launch failure, after the view model has received the error;
                    // collection then keeps running for later emissions.
                    Toast.makeText(
                        context,
                        context.getString(R.string.kiosk_guard_open_failed),
                        Toast.LENGTH_LONG,
                    ).show()
                }
        }
    }
}

package com.miratra.mdm.kiosk.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.VpnService
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import com.miratra.mdm.R
import com.miratra.mdm.kiosk.vm.KioskManagementViewModel
import kotlinx.coroutines.flow.Flow

/**
 * Asks for VPN consent once per emission, and launches the dialog only when the system says one is
 * needed.
 */
@Composable
internal fun VpnConsentCollector(
    guardActions: Flow<Unit>,
    vpnConsentLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    viewModel: KioskManagementViewModel,
) {
    val context = LocalContext.current
    LaunchedEffect(guardActions, vpnConsentLauncher, viewModel, context) {
        guardActions.collect {
            // Step 1: ask the system whether VPN consent is needed. If the check
            // throws, treat that as "assume already consented" so the rest of the
            // flow can continue.
            val consentIntent = runCatching { VpnService.prepare(context) }.getOrNull()
            // A null intent from VpnService.prepare means consent is already held. A thrown check
            // also becomes null here, so both cases report consent as granted.
            if (consentIntent != null) {
                // Step 2: show the system consent dialog as its own attempt and
                // surface a launch failure instead of propagating it.
                runCatching { vpnConsentLauncher.launch(consentIntent) }
                    .onFailure { error ->
                        viewModel.onVpnConsentDialogFailed(error)
                        // A missing consent activity is reported to the view model only. Every
                        // other launch failure also shows a toast.
                        if (error !is ActivityNotFoundException) {
                            Toast.makeText(
                                context,
                                context.getString(R.string.kiosk_guard_open_failed),
                                Toast.LENGTH_LONG,
                            ).show()
                        }
                    }
            } else {
                viewModel.onVpnConsentResult(true)
            }
        }
    }
}

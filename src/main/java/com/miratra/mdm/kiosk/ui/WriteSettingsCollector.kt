/*
 * Each guardActions emission launches the system screen for managing this app's permission to
 * modify system settings through the supplied result launcher; a failure notifies the view model
 * and shows a toast.
 */
package com.miratra.mdm.kiosk.ui

import android.content.Intent
import android.net.Uri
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
internal fun WriteSettingsCollector(
    guardActions: Flow<Unit>,
    writeSettingsLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    viewModel: KioskManagementViewModel,
) {
    val context = LocalContext.current
    LaunchedEffect(guardActions, writeSettingsLauncher, viewModel, context) {
        guardActions.collect {
            runCatching {
                // The data URI targets this app's own entry: a package name of a.b yields
                // package:a.b.
                writeSettingsLauncher.launch(
                    Intent(
                        Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:${context.packageName}"),
                    ),
                )
            }.onFailure {
                // The error is caught by runCatching, so the view model is told here and the
                // effect's collection survives for later emissions.
                viewModel.onReturnedFromHardeningSetup()
                Toast.makeText(
                    context,
                    context.getString(R.string.kiosk_guard_open_failed),
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
    }
}

/*
 * Answers every guardActions emission by launching KioskGuardState.addDeviceAdminIntent(context)
 * through the supplied result launcher, collecting only while this composable is composed.
 */
package com.miratra.mdm.kiosk.ui

import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import com.miratra.mdm.R
import com.miratra.mdm.kiosk.guard.KioskGuardState
import com.miratra.mdm.kiosk.vm.KioskManagementViewModel
import kotlinx.coroutines.flow.Flow

@Composable
internal fun DeviceAdminCollector(
    guardActions: Flow<Unit>,
    deviceAdminLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    viewModel: KioskManagementViewModel,
) {
    val context = LocalContext.current
    // The context read from composition is a key too, so the intent is always built from the
    // current one; any key change restarts collection.
    LaunchedEffect(guardActions, deviceAdminLauncher, viewModel, context) {
        guardActions.collect {
            runCatching { deviceAdminLauncher.launch(KioskGuardState.addDeviceAdminIntent(context)) }
                .onFailure {
                    // Reached only when launch throws: the view model gets
                    // onReturnedFromHardeningSetup and a long toast is shown, and later emissions
                    // are still handled.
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

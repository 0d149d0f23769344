/*
 * For each guardActions emission, tries up to two screens through one result launcher, first the
 * intent from homeChoiceIntent(context), then the system home settings screen, and notifies the
 * view model and shows a toast only when both fail.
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
internal fun HomeChoiceCollector(
    guardActions: Flow<Unit>,
    homeChoiceLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    viewModel: KioskManagementViewModel,
) {
    val context = LocalContext.current
    LaunchedEffect(guardActions, homeChoiceLauncher, viewModel, context) {
        guardActions.collect {
            // Reassigned by the fallback, so the check below judges the last attempt made.
            var launchDefault = runCatching { homeChoiceLauncher.launch(homeChoiceIntent(context)) }
            if (launchDefault.exceptionOrNull() != null) {
                // Fall back to the system home settings screen.
                launchDefault = runCatching { homeChoiceLauncher.launch(Intent(Settings.ACTION_HOME_SETTINGS)) }
            }
            // Example: the first launch throws and the fallback succeeds, so this is null and
            // nothing more happens; if both throw, onReturnedFromHomeChoice runs and the
            // unavailable toast shows.
            if (launchDefault.exceptionOrNull() != null) {
                viewModel.onReturnedFromHomeChoice()
                Toast.makeText(
                    context,
                    context.getString(R.string.kiosk_only_home_choice_unavailable),
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
    }
}

/*
 * Asks the system for the call screening role through the given activity result launcher. If the
 * role cannot be requested, it reports a denied result straight to the settings view model
 * instead.
 */
package com.miratra.mdm.ui.screens.settings

import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult

internal fun requestCallScreeningRole(
    context: Context,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    viewModel: SettingsViewModel,
) {
    // RoleManager exists only from Android Q, so on older versions, or where the role is
    // unavailable, this stays null.
    val roleManager =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.getSystemService(RoleManager::class.java)?.takeIf {
                it.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING)
            }
        } else {
            null
        }

    val intent = roleManager?.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING)
    if (intent != null) {
        launcher.launch(intent)
    } else {
        // Without an intent no dialog can return a result, so the view model is told false
        // directly.
        viewModel.onEvent(SettingsEvent.OnCallScreeningRoleResult(false))
    }
}

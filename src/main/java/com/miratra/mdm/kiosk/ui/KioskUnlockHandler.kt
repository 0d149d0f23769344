/*
 * Checks an entered secret through the view model and then updates dialog state, navigates or
 * shows a toast, depending on the kind of unlock that matched. An admin match opens the settings
 * choice dialog, a kiosk code match goes to kiosk management or shows a locked toast, and no match
 * shows a wrong-password toast.
 */
package com.miratra.mdm.kiosk.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.miratra.mdm.R
import com.miratra.mdm.kiosk.vm.KioskViewModel

internal class KioskUnlockHandler(
    private val viewModel: KioskViewModel,
    private val secret: String,
    private val context: Context,
    private val kioskManagementReachable: MutableState<Boolean>,
    private val showPasswordDialog: MutableState<Boolean>,
    private val showSettingsChoiceDialog: MutableState<Boolean>,
) {
    suspend fun execute() {
        // Reachability is read before the secret is checked. Both the ADMIN and KIOSK_CODE
        // branches use it, and NONE does not.
        val reachable = viewModel.isKioskManagementReachable()
        when (viewModel.unlock(secret)) {
            KioskViewModel.Unlock.ADMIN -> {
                kioskManagementReachable.value = reachable
                showPasswordDialog.value = false
                showSettingsChoiceDialog.value = true
            }
            KioskViewModel.Unlock.KIOSK_CODE -> {
                showPasswordDialog.value = false
                if (reachable) {
                    navigateToKioskManagement(context)
                } else {
                    Toast.makeText(
                        context,
                        context.getString(R.string.kiosk_toast_management_locked),
                        Toast.LENGTH_LONG,
                    ).show()
                }
            }
            // showPasswordDialog is left unchanged here, unlike in the other two branches, which
            // set it to false.
            KioskViewModel.Unlock.NONE -> {
                Toast.makeText(context, context.getString(R.string.dialog_error_wrong_password), Toast.LENGTH_SHORT).show()
            }
        }
    }
}

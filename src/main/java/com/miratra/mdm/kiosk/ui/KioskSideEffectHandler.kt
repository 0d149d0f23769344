/*
 * Turns each view-model side effect into an action on the held Context: launching an app by
 * package name, going to the dashboard or kiosk management screens, or showing a short toast with
 * the effect's message.
 */
package com.miratra.mdm.kiosk.ui

import android.content.Context
import android.widget.Toast
import com.miratra.mdm.kiosk.vm.KioskViewModel

class KioskSideEffectHandler(
    private val context: Context,
) {
    fun handle(effect: KioskViewModel.SideEffect) {
        when (effect) {
            is KioskViewModel.SideEffect.LaunchApp ->
                launchApp(context, effect.packageName)
            is KioskViewModel.SideEffect.NavigateToSettings ->
                navigateToDashboard(context)
            is KioskViewModel.SideEffect.NavigateToKioskManagement ->
                navigateToKioskManagement(context)
            is KioskViewModel.SideEffect.ShowToast ->
                Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
        }
    }
}

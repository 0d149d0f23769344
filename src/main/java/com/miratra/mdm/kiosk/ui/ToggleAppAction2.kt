/*
 * Toggle action holding a view model and app, invoking toggleApp with that app's package name on
 * each call.
 */
package com.miratra.mdm.kiosk.ui

import com.miratra.mdm.appblocker.AppInfo
import com.miratra.mdm.kiosk.vm.KioskAppSelectionViewModel

internal class ToggleAppAction2(
    private val viewModel: KioskAppSelectionViewModel,
    private val app: AppInfo,
) : Function0<Unit> {
    override fun invoke() {
        this.viewModel.toggleApp(this.app.packageName)
    }
}

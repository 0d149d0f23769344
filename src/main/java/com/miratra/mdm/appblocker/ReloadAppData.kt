/*
 * Delegates to the view model's loadAllData with no other state change.
 */
package com.miratra.mdm.appblocker

internal fun reloadAppData(viewModel: AppBlockerViewModel) {
    viewModel.loadAllData()
}

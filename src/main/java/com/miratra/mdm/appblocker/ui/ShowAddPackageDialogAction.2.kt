package com.miratra.mdm.appblocker.ui

import androidx.compose.runtime.MutableState

internal class ShowAddPackageDialogAction(
    private val showAddPackageDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // This only sets true; nothing here ever closes the dialog.
        showAddPackageDialog.value = true
    }
}

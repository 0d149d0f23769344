/*
 * Click action that opens the add-package dialog by setting the shared dialog flag to true. This
 * action only ever sets the flag to true.
 */
package com.miratra.mdm.appblocker.ui

import androidx.compose.runtime.MutableState

internal class ShowAddPackageDialogAction(
    private val showAddPackageDialogDelegate: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        setShowAddPackageDialog(showAddPackageDialogDelegate, true)
    }
}

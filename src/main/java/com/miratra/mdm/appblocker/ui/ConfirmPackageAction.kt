/*
 * Reads the text state when clicked, not when constructed, and passes that value to onConfirm.
 */
package com.miratra.mdm.appblocker.ui

import androidx.compose.runtime.MutableState

internal class ConfirmPackageAction(
    private val onConfirm: (String) -> Unit,
    private val text: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        onConfirm(text.value)
    }
}

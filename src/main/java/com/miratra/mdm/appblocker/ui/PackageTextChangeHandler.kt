/*
 * Writes each new text-field value into the shared text state, which ConfirmPackageAction later
 * reads.
 */
package com.miratra.mdm.appblocker.ui

import androidx.compose.runtime.MutableState

internal class PackageTextChangeHandler(
    private val text: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        text.value = value
    }
}

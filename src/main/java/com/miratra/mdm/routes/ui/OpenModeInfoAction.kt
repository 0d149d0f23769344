/*
 * Sets the shared showModeInfo flag to true; this class never resets it.
 */
package com.miratra.mdm.routes.ui

import androidx.compose.runtime.MutableState

internal class OpenModeInfoAction(
    private val showModeInfo: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showModeInfo.value = true
    }
}

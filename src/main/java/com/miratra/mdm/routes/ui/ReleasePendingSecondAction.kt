/*
 * Sets pendingRelease to true, as ReleasePendingAction does; it never clears it.
 */
package com.miratra.mdm.routes.ui

import androidx.compose.runtime.MutableState

internal class ReleasePendingSecondAction(
    private val pendingRelease: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        pendingRelease.value = true
    }
}

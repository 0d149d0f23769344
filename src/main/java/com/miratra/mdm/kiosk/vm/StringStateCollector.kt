/*
 * Treats every emitted string as the clock time and stores it in the view model's UI state.
 */
package com.miratra.mdm.kiosk.vm

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class StringStateCollector(private val viewModel: KioskViewModel) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        viewModel._uiState.update {
            it.copy(clockTime = value)
        }
    }
}

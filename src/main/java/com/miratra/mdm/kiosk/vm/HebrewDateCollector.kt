/*
 * Writes each emitted date status into the view model's UI state (the day-and-date text, the
 * Gregorian date and the parsha) and leaves the other fields unchanged.
 */
package com.miratra.mdm.kiosk.vm

import com.miratra.mdm.kiosk.utils.HebrewDateStatus

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class HebrewDateCollector(private val viewModel: KioskViewModel) : FlowCollector<HebrewDateStatus> {

    override suspend fun emit(value: HebrewDateStatus) {
        viewModel._uiState.update {
            it.copy(
                hebrewDate = value.dayAndDate,
                clockDate = value.gregorianDate,
                hebrewParsha = value.parsha
            )
        }
    }
}

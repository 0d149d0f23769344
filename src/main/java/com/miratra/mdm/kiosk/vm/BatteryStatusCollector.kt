/*
 * Copies each emitted battery status into the view model's UI state, changing only the level and
 * charging fields.
 */
package com.miratra.mdm.kiosk.vm

import com.miratra.mdm.kiosk.utils.BatteryStatus

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class BatteryStatusCollector(private val viewModel: KioskViewModel) : FlowCollector<BatteryStatus> {

    override suspend fun emit(value: BatteryStatus) {
        viewModel._uiState.update {
            it.copy(batteryLevel = value.level, batteryCharging = value.isCharging)
        }
    }

}

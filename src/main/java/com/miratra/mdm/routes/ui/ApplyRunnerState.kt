/*
 * Copies the runner's operation name, stage and byte progress into uiState in one atomic update,
 * clearing busyRouteId once the runner is idle and otherwise keeping whichever route was busy.
 */
package com.miratra.mdm.routes.ui

import com.miratra.mdm.ministore.install.UpdateRunnerState
import kotlinx.coroutines.flow.update

internal suspend fun EmbeddedRoutesViewModel.applyRunnerState(state: UpdateRunnerState) {
    // Маршрут считается занятым, пока раннер не в Idle; в Idle занятость сбрасывается.
    _uiState.update { current ->
        current.copy(
            busyRouteId = if (state.isIdle) null else current.busyRouteId,
            operationDisplayName = state.operationDisplayName,
            operationStage = state.operationStage,
            operationCompletedBytes = state.operationCompletedBytes,
            operationTotalBytes = state.operationTotalBytes,
        )
    }
}

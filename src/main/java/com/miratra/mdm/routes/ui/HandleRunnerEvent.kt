/*
 * Dispatches a runner event: Message text goes into uiState, Idle and Finished trigger refresh(),
 * and SignatureMismatch is ignored here.
 */
package com.miratra.mdm.routes.ui

import com.miratra.mdm.ministore.install.UpdateRunnerEvent
import kotlinx.coroutines.flow.update

internal suspend fun EmbeddedRoutesViewModel.handleRunnerEvent(event: UpdateRunnerEvent) {
    when (event) {
        is UpdateRunnerEvent.Message -> _uiState.update { it.copy(message = event.text) }
        is UpdateRunnerEvent.SignatureMismatch -> {
            // Здесь не обрабатывается.
        }
        is UpdateRunnerEvent.Idle,
        is UpdateRunnerEvent.Finished -> refresh()
    }
}

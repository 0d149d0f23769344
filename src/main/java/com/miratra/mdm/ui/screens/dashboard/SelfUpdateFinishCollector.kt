/*
 * Listens to update-runner events and closes the update dialog, or switches it to an error, when
 * this app's own update finishes. Events that are not finish events, and events for other
 * packages, are ignored.
 */
package com.miratra.mdm.ui.screens.dashboard

import com.miratra.mdm.ministore.install.UpdateRunnerEvent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class SelfUpdateFinishCollector(
    private val model: DashboardViewModel,
) : FlowCollector<UpdateRunnerEvent> {

    override suspend fun emit(value: UpdateRunnerEvent) {
        if (value !is UpdateRunnerEvent.Finished) return
        if (value.packageName != model.context.packageName) return
        model._uiState.update { state ->
            if (value.error != null) {
                state.copy(
                    updateDialogState = UpdateDialogState.ERROR,
                    updateError = value.error,
                )
            } else {
                state.copy(
                    updateDialogState = UpdateDialogState.HIDDEN,
                )
            }
        }
    }
}

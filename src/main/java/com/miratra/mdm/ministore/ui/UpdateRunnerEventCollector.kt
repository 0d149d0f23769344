/*
 * Maps each update-runner event onto the view model: messages go to UI state, clean finishes mark
 * the package updated, and mismatch and idle events take effect only while access is granted.
 */
package com.miratra.mdm.ministore.ui

import com.miratra.mdm.ministore.install.UpdateRunnerEvent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class UpdateRunnerEventCollector(
    private val model: MiniStoreViewModel,
) : FlowCollector<UpdateRunnerEvent> {

    override suspend fun emit(event: UpdateRunnerEvent) {
        when (event) {
            is UpdateRunnerEvent.Message -> {
                model._uiState.update { it.copy(message = event.text) }
            }
            is UpdateRunnerEvent.Finished -> {
                // A cancelled or failed run leaves the package unmarked.
                if (!event.cancelled && event.error == null) {
                    model.markUpdated(event.packageName)
                }
            }
            is UpdateRunnerEvent.SignatureMismatch -> {
                // Without granted access, the mismatch event is dropped and not kept for later.
                if (model._uiState.value.accessGranted) {
                    model.offerReinstall(event.packageName, event.displayName)
                }
            }
            UpdateRunnerEvent.Idle -> {
                // Idle calls refresh with syncSystem set.
                if (model._uiState.value.accessGranted) {
                    model.refresh(syncSystem = true)
                }
            }
        }
    }
}

/*
 * Mirrors the update runner's state for this app's own package into the dashboard's download
 * dialog, refreshing progress on each emission. States with no job for this package leave the UI
 * unchanged.
 */
package com.miratra.mdm.ui.screens.dashboard

import com.miratra.mdm.ministore.data.UpdateOperationStage
import com.miratra.mdm.ministore.install.UpdateRunnerState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class SelfUpdateStateCollector(
    private val model: DashboardViewModel,
) : FlowCollector<UpdateRunnerState> {

    override suspend fun emit(value: UpdateRunnerState) {
        val job = value.jobFor(model.context.packageName) ?: return
        // Cancelling is offered only until the job reaches the installing stage.
        model._uiState.update { state ->
            state.copy(
                updateDialogState = UpdateDialogState.DOWNLOADING,
                downloadProgress = model.selfUpdateProgress(job),
                isSelfUpdateCancellable = job.stage != UpdateOperationStage.INSTALLING,
            )
        }
    }
}

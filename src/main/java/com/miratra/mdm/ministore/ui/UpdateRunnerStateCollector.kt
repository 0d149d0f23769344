/*
 * Copies runner state into UI state on every emission, then uses the wasRunning flag owned by the
 * caller to find the change from busy to idle.
 */
package com.miratra.mdm.ministore.ui

import com.miratra.mdm.ministore.install.UpdateRunnerState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * 观察更新执行器状态：同步任务/排队/正在处理，跑完后自动刷新应用列表。
 */
class UpdateRunnerStateCollector(
    private val model: MiniStoreViewModel,
    private val wasRunning: Ref.BooleanRef,
) : FlowCollector<UpdateRunnerState> {

    override suspend fun emit(state: UpdateRunnerState) {
        model._uiState.update {
            it.copy(
                syncJobs = state.jobs,
                curatedCurrentJob = state.primaryJob,
                queuedLabels = state.queuedPackages,
            )
        }
        val running = !state.isIdle
        // Refresh runs only on that change: states busy, busy, idle give one refresh, on the
        // third, and if access is missing at that moment, no later refresh happens.
        if (wasRunning.element && !running && model._uiState.value.accessGranted) {
            model.refresh(syncSystem = true)
        }
        // This is always updated, so the next emission compares against this one.
        wasRunning.element = running
    }
}

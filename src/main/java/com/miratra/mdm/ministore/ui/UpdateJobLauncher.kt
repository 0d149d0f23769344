/*
 * Routes one app's update three ways: a signature mismatch goes to the reinstall offer, a
 * sensitive install source becomes a pendingSensitiveUpdate in UI state, and anything else becomes
 * a job submitted to the update runner.
 */
package com.miratra.mdm.ministore.ui

import com.miratra.mdm.ministore.data.InstallSourceSensitiveApps
import com.miratra.mdm.ministore.data.ManagedInstalledApp
import com.miratra.mdm.ministore.data.UpdateCandidate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class UpdateJobLauncher(
    private val app: ManagedInstalledApp,
    private val model: MiniStoreViewModel,
    private val candidate: UpdateCandidate,
) {

    suspend fun launch() {
        when {
            // This check comes first, so a mismatched app skips the sensitivity lookup and is
            // never submitted.
            app.signatureMismatch -> model.offerReinstall(app.packageName, app.displayName)
            // The sensitivity lookup runs on the IO dispatcher.
            withContext(Dispatchers.IO) {
                InstallSourceSensitiveApps.isSensitive(model.context, app.packageName)
            } -> {
                model._uiState.update {
                    it.copy(pendingSensitiveUpdate = PendingSensitiveUpdate(app.packageName, app.displayName))
                }
            }
            else -> {
                // A null job ends launch quietly, with no change to state.
                val job = model.toUpdateJob(app, candidate) ?: return
                model.updateRunner.submit(job)
            }
        }
    }
}

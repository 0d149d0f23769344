/*
 * Commits a prepared update. For a reinstall it first removes the installed package, then installs
 * the staged files. The staging is always discarded afterwards, and any failure is rethrown only
 * after that cleanup.
 */
package com.miratra.mdm.ministore.install

import com.miratra.mdm.R
import com.miratra.mdm.utils.log.Log

suspend fun MiniStorePackageOperator.commitPrepared(prepared: MiniStorePackageOperator.PreparedUpdate) {
    val outcome = runCatching {
        val plan = prepared.plan
        var reinstalledBecause: String? = null
        try {
            // The non-null reason returned here forces a fresh install and is also included in the
            // message if the later install fails.
            if (prepared.reinstall) reinstalledBecause = removeForReinstall(prepared)
            installPrepared(prepared, prepared.freshInstall || reinstalledBecause != null)
        } catch (error: Exception) {
            // Failures that happen after a removal are wrapped so that the message carries the
            // reinstall reason.
            if (reinstalledBecause != null) {
                throw IllegalStateException(
                    context.getString(R.string.mini_store_reinstall_install_failed, reinstalledBecause),
                    error,
                )
            }
            throw error
        }
        if (reinstalledBecause != null) {
            repository.forgetSignatureMismatch(plan.packageName)
            Log.i("MiniStoreInstall", "reinstalled ${plan.packageName} ${plan.versionCode} from ${plan.source}")
        }
    }.onFailure { error ->
        if (error is Exception) {
            Log.w(
                "MiniStoreInstall",
                "installing ${prepared.plan.packageName} failed: ${error.javaClass.simpleName}: ${error.message}",
                error,
            )
        }
    }
    prepared.discard()    // 无论成败都清理暂存
    outcome.getOrThrow()
}

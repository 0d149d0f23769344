/*
 * Passes the prepared staged files and their total byte count to installVerifiedFiles under the
 * plan's package name.
 */
package com.miratra.mdm.ministore.install

import com.miratra.mdm.ministore.data.UpdatePlan

suspend fun MiniStorePackageOperator.installStagedFiles(prepared: MiniStorePackageOperator.PreparedUpdate, plan: UpdatePlan) {
    installVerifiedFiles(prepared.staged, plan.packageName, prepared.totalBytes)
}

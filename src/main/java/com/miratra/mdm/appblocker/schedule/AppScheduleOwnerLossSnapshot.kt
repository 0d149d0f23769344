/*
 * Captures schedule rules together with the suspension sources snapshot.
 */
package com.miratra.mdm.appblocker.schedule

data class AppScheduleOwnerLossSnapshot(
    val rules: List<AppSchedule>,
    val restrictions: SuspensionSourcesSnapshot,
)

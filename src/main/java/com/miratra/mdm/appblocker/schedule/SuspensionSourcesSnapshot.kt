package com.miratra.mdm.appblocker.schedule

/**
 * Snapshot of all 5 suspension sources.
 */
data class SuspensionSourcesSnapshot(
  val manualSuspended: Set<String>,
  val scheduleActive: Set<String>,
  val playStoreUiBlocked: Boolean = false,
  val whatsAppGuardSuspended: Set<String> = emptySet(),
  val kioskAssistantSuspended: Set<String> = emptySet(),
)

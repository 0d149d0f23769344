package com.miratra.mdm.appblocker.schedule

/**
 * Result of a suspension reconciliation pass.
 *
 * Empty sets and [error] == null mean success.
 */
data class SuspensionReconcileResult(
  val failedToSuspend: Set<String> = emptySet(),
  val failedToUnsuspend: Set<String> = emptySet(),
  val error: String? = null,
) {
  /**
   * A non-null error alone makes this false, even when both sets are empty.
   */
  val isSuccess: Boolean get() = failedToSuspend.isEmpty() && failedToUnsuspend.isEmpty() && error == null
}

package com.miratra.mdm.appblocker

/**
 * The outcome of one [BlockedAppEnforcer.enforce] pass, split by what the pass
 * actually achieved. Anything that was just found unhidden and could not be
 * re-hidden lands in [failedToBlock] instead of [reapplied].
 */
data class BlockedAppEnforceResult(
    /** Packages found shown AND that this pass just confirmed hidden. */
    val reapplied: Set<String> = emptySet(),
    /** Packages that could not be shown hidden on this pass. */
    val failedToBlock: Set<String> = emptySet(),
) {
    /**
     * True when every drifted package this pass found was just re-hidden.
     * A repair that could not fix everything is a failure, not "done".
     */
    val isSuccess: Boolean
        get() = failedToBlock.isEmpty()
}

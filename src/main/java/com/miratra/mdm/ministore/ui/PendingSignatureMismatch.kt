/*
 * Holds signature-mismatch details, and blockedReason is null when not given.
 */
package com.miratra.mdm.ministore.ui

data class PendingSignatureMismatch(
    val packageName: String,
    val displayName: String,
    val canReinstall: Boolean,
    val blockedReason: String? = null,
)

/*
 * Holds a package name and display name for a pending sensitive-app update in UI state.
 */
package com.miratra.mdm.ministore.ui

data class PendingSensitiveUpdate(
    val packageName: String,
    val displayName: String,
)

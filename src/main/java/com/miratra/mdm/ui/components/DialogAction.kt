/*
 * Holds one dialog button's label, enabled and destructive flags, and click handler.
 */
package com.miratra.mdm.ui.components

data class DialogAction(
    val text: String,
    val enabled: Boolean = true,
    val destructive: Boolean = false,
    val onClick: () -> Unit
)

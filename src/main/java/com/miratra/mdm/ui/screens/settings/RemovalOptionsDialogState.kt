/*
 * Visibility and an integer amount for an options dialog, defaulting to hidden and zero.
 */
package com.miratra.mdm.ui.screens.settings

data class RemovalOptionsDialogState(
    val isVisible: Boolean = false,
    val amountAgorot: Int = 0,
)

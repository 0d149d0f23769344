/*
 * Pairs a confirmation message with a flag marking the preset as unsigned.
 */
package com.miratra.mdm.ui.screens.settings

data class PresetConfirmation(
    val message: String,
    val isUnsigned: Boolean,
)

/*
 * Immutable watermark preset; with no arguments it is disabled and all its text fields are empty.
 */
package com.miratra.mdm.data.model

data class PresetWatermark(
    val enabled: Boolean = false,
    val text: String = "",
    val style: String = "",
    val strength: String = "",
    val position: String = "",
    val size: String = "",
)

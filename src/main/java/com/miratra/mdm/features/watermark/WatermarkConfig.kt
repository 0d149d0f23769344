package com.miratra.mdm.features.watermark

/** What the watermark overlay shows and how. */
data class WatermarkConfig(
    val enabled: Boolean,
    val text: String,
    val style: WatermarkStyle,
    val strength: WatermarkStrength,
    val position: WatermarkPosition,
    val size: WatermarkSize,
)

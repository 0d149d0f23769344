package com.miratra.mdm.features.watermark

/** How opaque the watermark is drawn. */
enum class WatermarkStrength(val alpha: Float) {
    LIGHT(0.12f),
    MEDIUM(0.22f),
    STRONG(0.35f),
}

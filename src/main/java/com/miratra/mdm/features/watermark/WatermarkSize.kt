package com.miratra.mdm.features.watermark

/** The stamp's diameter as a share of the screen's shorter side. */
enum class WatermarkSize(val screenFraction: Float) {
    SMALL(0.25f),
    MEDIUM(0.4f),
    LARGE(0.55f),
}

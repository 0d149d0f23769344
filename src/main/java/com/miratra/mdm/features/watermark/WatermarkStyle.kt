package com.miratra.mdm.features.watermark

/** A corner badge, text tiled over the screen, or a round stamp. */
enum class WatermarkStyle { BADGE, TILED, STAMP }

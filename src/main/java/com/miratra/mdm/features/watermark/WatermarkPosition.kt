package com.miratra.mdm.features.watermark

/** Where a badge or stamp sits on the screen. */
enum class WatermarkPosition { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CENTER }

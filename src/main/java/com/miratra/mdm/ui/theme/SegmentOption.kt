package com.miratra.mdm.ui.theme

import androidx.compose.ui.graphics.vector.ImageVector

/** One selectable item of a segmented control. [icon] is optional; null gives a label-only segment. */
data class SegmentOption(val label: String, val icon: ImageVector? = null)

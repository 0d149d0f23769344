package com.miratra.mdm.ui.theme

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp

/** Shared visual constants for the management console screens. */
object ModernUi {
    /** Standard screen padding, with a larger bottom inset. */
    val screenPadding = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 32.dp)

    /** Default card corner radius. */
    val cardCorner = 22.dp

    /** Corner radius of chips. */
    val chipCorner = 16.dp

    /** Corner radius of the hero band. */
    val heroCorner = 30.dp

    /** Corner radius of buttons. */
    val buttonCorner = 16.dp

    /** Corner radius of input and info fields. */
    val fieldCorner = 18.dp

    /** Start inset of row dividers. */
    val rowDividerInset = 68.dp

    /** Screen heights at or under this value count as short screens. */
    val shortScreenHeight = 480.dp

    /** Vertical brand gradient from start through mid to end color. */
    val brandBrush: Brush
        get() = Brush.verticalGradient(listOf(BrandGradientStart, BrandGradientMid, BrandGradientEnd))
}

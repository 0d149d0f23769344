/*
 * Draws a square with rounded corners at the given size and centers its content inside it. It also
 * supplies a content color, so icons inside are tinted without being told a color.
 */
package com.miratra.mdm.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A rounded square behind an icon: [background] filled with white content, or a light tint of it
 * with content in [background]; [useGradient] fills it with the brand gradient instead.
 */
@Composable
fun IconChip(
    background: Color,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
    filled: Boolean = true,
    cornerRadius: Dp = ModernUi.chipCorner,
    useGradient: Boolean = false,
    showChip: Boolean = true,
    content: @Composable BoxScope.() -> Unit,
) {
    val shape = RoundedCornerShape(cornerRadius)
    // The order of these cases matters: with showChip false, neither clip nor background is
    // applied, even when useGradient is set, and a gradient takes priority over a solid fill.
    val chip = when {
        !showChip -> Modifier
        useGradient -> Modifier.clip(shape).background(ModernUi.brandBrush)
        filled -> Modifier.clip(shape).background(background)
        else -> Modifier.clip(shape).background(background.copy(alpha = 0.14f))
    }
    // White is used only when a filled or gradient chip is actually drawn; otherwise the content
    // takes the background color, so showChip false with filled true gives a bare icon in that
    // color.
    val contentColor = if (showChip && (filled || useGradient)) Color.White else background
    CompositionLocalProvider(LocalContentColor provides contentColor) {
        // The caller's modifier comes first and the size is set before the clip and background, so
        // the shape covers exactly size by size.
        Box(modifier.size(size).then(chip), contentAlignment = Alignment.Center, content = content)
    }
}

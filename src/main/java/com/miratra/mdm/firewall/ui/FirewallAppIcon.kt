/*
 * Draws an app's icon drawable as a fixed 40 dp square image through a remembered painter.
 */
package com.miratra.mdm.firewall.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.accompanist.drawablepainter.rememberDrawablePainter

/**
 * No content description is given, so accessibility services treat the icon as decorative.
 */
@Composable
internal fun FirewallAppIcon(app: FirewallAppItem) = 
    Image(
        painter = rememberDrawablePainter(drawable = app.icon),
        contentDescription = null,
        modifier = Modifier.size(40.dp)
    )

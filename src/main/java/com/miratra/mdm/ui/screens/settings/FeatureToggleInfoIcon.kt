/*
 * Draws the outlined info icon in the given tint with its alpha set to 0.7, whatever alpha the
 * tint had, plus a fixed Hebrew content description.
 */
package com.miratra.mdm.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun FeatureToggleInfoIcon(tint: Color) {
    Icon(
        Icons.Outlined.Info,
        contentDescription = "מידע נוסף",
        tint = tint.copy(alpha = 0.7f)
    )
}

/*
 * Supplies one shared composable lambda that draws a white 38 dp home icon inside a Box-scoped
 * slot. The object creates it once, on first access, so every caller reuses the same instance.
 */
package com.miratra.mdm.kiosk.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Suppress("TestFunctionName")
object `ComposableSingletons$HomeLauncherSelectionScreenKt` {
    /**
     * contentDescription is null, so accessibility services treat the icon as decorative.
     */
    internal val `lambda$-1736024654`: @Composable BoxScope.() -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Home,
                contentDescription = null,
                modifier =
                    Modifier.size(38.dp),
                tint = Color.White,
            )
        }
}

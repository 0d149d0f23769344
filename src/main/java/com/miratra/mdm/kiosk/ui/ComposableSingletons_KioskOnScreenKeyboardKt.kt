/*
 * Supplies icon lambdas for the kiosk on-screen keyboard: one shift key and two backspace keys,
 * all 18 dp and left at the default tint. Their content descriptions are literal strings rather
 * than resources, so they do not change with the device locale.
 */
package com.miratra.mdm.kiosk.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.KeyboardCapslock
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress("TestFunctionName")
object ComposableSingletons_KioskOnScreenKeyboardKt {
    /**
     * The AutoMirrored backspace icon flips horizontally in right-to-left layouts.
     */
    internal val `lambda$-2056587545`: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.Backspace,
                contentDescription = "מחיקה",
                modifier =
                    Modifier.size(18.dp),
            )
        }

    internal val `lambda$-2138040025`: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.KeyboardCapslock,
                contentDescription = "Shift",
                modifier =
                    Modifier.size(18.dp),
            )
        }

    /**
     * Same icon and description as the backspace above, but a separate instance, so editing one
     * leaves the other unchanged.
     */
    internal val `lambda$1373124898`: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.Backspace,
                contentDescription = "מחיקה",
                modifier =
                    Modifier.size(18.dp),
            )
        }
}

/*
 * Provides one shared RowScope lambda that shows the retry label for the single-website kiosk
 * screen. The text is read from a string resource, so it follows the device locale.
 */
package com.miratra.mdm.kiosk.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.miratra.mdm.R

@Suppress("TestFunctionName")
object ComposableSingletons_SingleWebsiteKioskScreenKt {
    internal val `lambda$-1817784143`: @Composable RowScope.() -> Unit =
        {
            Text(
                stringResource(R.string.kiosk_single_website_retry),
            )
        }
}

/*
 * Holds four prebuilt composable lambdas for the kiosk app selection screen: a bold save label, a
 * plain check icon, an empty-list message and a small white check badge. Each val is initialized
 * once, when the object is first touched. The receiver type on each limits where it can run: none
 * means anywhere, BoxScope means inside a Box, and LazyItemScope means inside a lazy list item.
 */
package com.miratra.mdm.kiosk.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.miratra.mdm.R

@Suppress("TestFunctionName")
object ComposableSingletons_KioskAppSelectionScreenKt {
    internal val `lambda$-1000683971`: @Composable () -> Unit =
        {
            Text(
                stringResource(R.string.kiosk_button_save_return),
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * Decorative check with no description, left at the icon's default size and tint.
     */
    internal val `lambda$-2011350018`: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
            )
        }

    /**
     * The LazyItemScope receiver means this can only be emitted as the content of a lazy list
     * item, and the 4 dp horizontal padding insets the message from the item edges.
     */
    internal val `lambda$-816526493`: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = stringResource(R.string.kiosk_iconless_apps_empty),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                modifier =
                    Modifier.padding(horizontal = 4.dp),
            )
        }

    /**
     * Unlike the check above, this one carries a description, so screen readers announce the
     * selected state rather than skipping the badge.
     */
    internal val `lambda$1533496622`: @Composable BoxScope.() -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = stringResource(R.string.kiosk_management_desc_selected),
                modifier =
                    Modifier.size(18.dp),
                tint = Color.White,
            )
        }
}

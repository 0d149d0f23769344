/*
 * Holds the shared button and field content of the main kiosk screen: a back-home row, a power
 * icon, a password label and four action labels. Five of the lambdas take a RowScope receiver,
 * which matches row-based slots such as Material3 button content; the others take none. Every
 * string comes from a resource read at composition time, so the labels follow the current locale.
 */
package com.miratra.mdm.kiosk.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.miratra.mdm.R

@Suppress("TestFunctionName")
object ComposableSingletons_KioskScreenKt {
    /**
     * The icon, an 8 dp spacer and the text are placed in sequence by the enclosing Row, so the
     * spacer keeps a fixed gap between the icon and the label.
     */
    internal val `lambda$1971539752`: @Composable RowScope.() -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Home,
                contentDescription = null,
            )
            Spacer(Modifier.width(8.dp))
            Text(
                stringResource(R.string.kiosk_website_back_home),
            )
        }

    /**
     * The tint is the theme's primary color at 80 percent opacity; for example, a fully opaque
     * primary becomes alpha 0.8. It therefore tracks theme changes while staying softer than
     * primary.
     */
    internal val `lambda$1876930066`: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.PowerSettingsNew,
                contentDescription = stringResource(R.string.kiosk_desc_power),
                modifier =
                    Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.primary.copy(alpha = 0.8f),
            )
        }

    internal val `lambda$1122794616`: @Composable () -> Unit =
        {
            Text(
                stringResource(R.string.kiosk_dialog_admin_label_password),
            )
        }

    /**
     * The two choice labels differ only in their string resource and set no weight or color, so
     * any styling comes from the slot that hosts them.
     */
    internal val `lambda$628862632`: @Composable RowScope.() -> Unit =
        {
            Text(
                stringResource(R.string.kiosk_dialog_choice_button_kiosk),
            )
        }

    internal val `lambda$1328379384`: @Composable RowScope.() -> Unit =
        {
            Text(
                stringResource(R.string.kiosk_dialog_choice_button_dashboard),
            )
        }

    internal val `lambda$-1384233083`: @Composable RowScope.() -> Unit =
        {
            Text(
                stringResource(R.string.kiosk_net_open_internet),
            )
        }

    internal val `lambda$697534672`: @Composable RowScope.() -> Unit =
        {
            Text(
                stringResource(R.string.kiosk_empty_state_button),
            )
        }
}

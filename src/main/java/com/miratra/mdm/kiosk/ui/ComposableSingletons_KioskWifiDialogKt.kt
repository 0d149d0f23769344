/*
 * Gathers the reusable visual pieces of the kiosk Wi-Fi dialogs: header icons, a title, field
 * labels, action labels and a forget icon. Two separate lambdas both call WifiDialogIcon, so the
 * header icon looks the same in both places and is changed in one place. The refresh and connect
 * labels are bold, while manual, close and cancel are semibold. All text is read from string
 * resources at composition time.
 */
package com.miratra.mdm.kiosk.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Wifi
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
object ComposableSingletons_KioskWifiDialogKt {
    /**
     * One of two identical wrappers around WifiDialogIcon; the other sits beside the join-form
     * labels below, and they are distinct instances.
     */
    internal val `lambda$806969252`: @Composable () -> Unit =
        {
            WifiDialogIcon()
        }

    internal val `lambda$-641037595`: @Composable () -> Unit =
        {
            Text(
                stringResource(R.string.kiosk_wifi_title),
            )
        }

    internal val `lambda$-1096043292`: @Composable () -> Unit =
        {
            Text(
                stringResource(R.string.kiosk_wifi_button_refresh),
                fontWeight = FontWeight.Bold,
            )
        }

    internal val `lambda$811919214`: @Composable () -> Unit =
        {
            Text(
                stringResource(R.string.kiosk_wifi_button_manual),
                fontWeight = FontWeight.SemiBold,
            )
        }

    internal val `lambda$1685153701`: @Composable () -> Unit =
        {
            Text(
                stringResource(R.string.dialog_button_close),
                fontWeight = FontWeight.SemiBold,
            )
        }

    /**
     * The BoxScope receiver means it must run inside a Box scope, such as chip content. Its white
     * 27 dp styling matches the Bluetooth dialog's header icon.
     */
    internal val `lambda$540702534`: @Composable BoxScope.() -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Wifi,
                contentDescription = null,
                modifier =
                    Modifier.size(27.dp),
                tint = Color.White,
            )
        }

    /**
     * Tinted with the theme's onSurfaceVariant role so it follows the color scheme, and the
     * description names the forget action for screen readers.
     */
    internal val `lambda$-720149744`: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = stringResource(R.string.kiosk_wifi_button_forget),
                modifier =
                    Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

    internal val `lambda$1217820007`: @Composable () -> Unit =
        {
            WifiDialogIcon()
        }

    internal val `lambda$1285311549`: @Composable () -> Unit =
        {
            Text(
                stringResource(R.string.kiosk_wifi_join_label_ssid),
            )
        }

    internal val `lambda$-1658122138`: @Composable () -> Unit =
        {
            Text(
                stringResource(R.string.kiosk_wifi_join_label_passphrase),
            )
        }

    internal val `lambda$1898920615`: @Composable () -> Unit =
        {
            Text(
                stringResource(R.string.kiosk_wifi_button_connect),
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * Cancel uses the shared dialog_button_cancel resource, while the close label above uses
     * dialog_button_close.
     */
    internal val `lambda$-919689029`: @Composable () -> Unit =
        {
            Text(
                stringResource(R.string.dialog_button_cancel),
                fontWeight = FontWeight.SemiBold,
            )
        }
}

/*
 * Builds the header, title and button labels of the kiosk Bluetooth dialog as shared composable
 * lambdas. The header lambda wraps an IconChip whose content is the white Bluetooth icon lambda
 * from the same object. That reference is read only when the header composes, after the object is
 * fully initialized, so the order in which the two vals are declared does not matter.
 */
package com.miratra.mdm.kiosk.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.miratra.mdm.R
import com.miratra.mdm.ui.theme.IconChip
import com.miratra.mdm.ui.theme.tileIndigo

@Suppress("TestFunctionName")
object ComposableSingletons_KioskBluetoothDialogKt {
    internal val `lambda$-133205035`: @Composable BoxScope.() -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Bluetooth,
                contentDescription = null,
                modifier =
                    Modifier.size(27.dp),
                tint = Color.White,
            )
        }

    /**
     * The white 27 dp icon is drawn on a 54 dp tileIndigo chip with useGradient on, so the icon
     * fills half the chip's width.
     */
    internal val `lambda$-1374737821`: @Composable () -> Unit =
        {
            IconChip(
                background = tileIndigo,
                size = 54.dp,
                useGradient = true,
                content = `lambda$-133205035`,
            )
        }

    internal val `lambda$311162114`: @Composable () -> Unit =
        {
            Text(
                stringResource(R.string.kiosk_bluetooth_title),
            )
        }

    /**
     * Reuses the Wi-Fi refresh string resource, so editing that string changes this Bluetooth
     * label too.
     */
    internal val `lambda$-1134580445`: @Composable () -> Unit =
        {
            Text(
                stringResource(R.string.kiosk_wifi_button_refresh),
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * Shares dialog_button_close with the Wi-Fi dialog's close label, so both dialogs always show
     * the same text.
     */
    internal val `lambda$1660283791`: @Composable () -> Unit =
        {
            Text(
                text = stringResource(R.string.dialog_button_close),
                fontWeight = FontWeight.SemiBold,
            )
        }
}

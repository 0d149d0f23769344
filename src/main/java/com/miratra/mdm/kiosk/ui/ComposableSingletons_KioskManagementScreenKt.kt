/*
 * Provides the fixed content pieces of the kiosk management screen: a remove label, a white phone
 * icon, and field labels for the single-website URL and the two code entries. Each lambda is a
 * single shared instance created on first access to the object. Text comes from string resources
 * resolved at composition time, so it follows the current locale.
 */
package com.miratra.mdm.kiosk.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhoneAndroid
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
object ComposableSingletons_KioskManagementScreenKt {
    /**
     * The RowScope receiver fits row-based slots such as Material3 button content, and the color
     * is read from the theme's error role, so it follows changes to the color scheme.
     */
    internal val `lambda$-910699460`: @Composable RowScope.() -> Unit =
        {
            Text(
                text = stringResource(R.string.kiosk_websites_remove),
                color = MaterialTheme.colorScheme.error,
                fontWeight = FontWeight.SemiBold,
            )
        }

    internal val `lambda$855343226`: @Composable BoxScope.() -> Unit =
        {
            Icon(
                imageVector = Icons.Default.PhoneAndroid,
                contentDescription = null,
                modifier =
                    Modifier.size(28.dp),
                tint = Color.White,
            )
        }

    internal val `lambda$-1580131374`: @Composable () -> Unit =
        {
            Text(
                stringResource(R.string.kiosk_single_website_url_label),
            )
        }

    /**
     * Unlike its neighbours, this text is a fixed literal rather than a string resource, so it
     * reads the same in every locale.
     */
    internal val `lambda$-1545307437`: @Composable () -> Unit =
        {
            Text(
                "https://example.com",
            )
        }

    internal val `lambda$778157387`: @Composable () -> Unit =
        {
            Text(
                stringResource(R.string.kiosk_code_dialog_label_code),
            )
        }

    internal val `lambda$992329602`: @Composable () -> Unit =
        {
            Text(
                stringResource(R.string.kiosk_code_dialog_label_confirm),
            )
        }
}

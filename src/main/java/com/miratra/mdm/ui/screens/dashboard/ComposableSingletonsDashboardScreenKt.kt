/*
 * Holds three prebuilt composable lambdas for white dashboard button icons, kept as fields of one
 * singleton object so the same lambda instance is reused instead of a new one being built on each
 * recomposition.
 */
package com.miratra.mdm.ui.screens.dashboard

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Store
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.miratra.mdm.R

internal object ComposableSingletonsDashboardScreenKt {

    /**
     * The update icon takes its content description from a string resource, so the label follows
     * the device locale.
     */
    @JvmField
    val lambda_update_button: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.SystemUpdate,
            contentDescription = stringResource(R.string.dashboard_button_update_app),
            tint = Color.White,
        )
    }

    /**
     * This icon is drawn from a drawable resource through a painter rather than from the Material
     * icon set.
     */
    @JvmField
    val lambda_about_button: @Composable (() -> Unit) = {
        Icon(
            painter = painterResource(R.drawable.ic_info),
            contentDescription = stringResource(R.string.dashboard_button_about_app),
            tint = Color.White,
        )
    }

    /**
     * Runs with BoxScope as receiver to fit a Box content slot; the null description leaves it
     * unannounced, and its size is fixed at 28 dp.
     */
    @JvmField
    val lambda_kiosk_mode_button: @Composable (BoxScope.() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Store,
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = Color.White,
        )
    }
}

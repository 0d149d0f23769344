/*
 * Holds a single BoxScope composable lambda, created once with the object and reused on every
 * access.
 */
package com.miratra.mdm.firewall.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Static composable lambdas shared by the firewall UI helpers.
internal object ComposableSingletonsFirewallSharedKt {
    /**
     * Draws an 18 dp white Info icon with a null description, so accessibility services skip it;
     * the BoxScope receiver limits it to Box content.
     */
    internal val `lambda$519911147`: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.White,
        )
    }
}

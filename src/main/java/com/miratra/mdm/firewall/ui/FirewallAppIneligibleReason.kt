/*
 * Shows an app's ineligible reason as small error-colored text inside a column, and nothing when
 * there is none.
 */
package com.miratra.mdm.firewall.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.FirewallAppIneligibleReason(app: FirewallAppItem) {
    // A null reason emits no composable at all.
    app.ineligibleReason?.let { reason ->
        Text(
            text = reason,
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/*
 * Holds four composable lambdas as vals on singleton objects, so each call site gets the same
 * lambda instance instead of a new one. Each lambda draws one Material3 Text whose string comes
 * from a resource, which is looked up when it composes.
 */
package com.miratra.mdm.ui.screens.provisioning

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

@Suppress("ktlint:standard:composable-naming")
object ComposableSingletons {
    object ProvisioningScreenKt {
        // Cached lambdas for ProvisioningScreen
        internal val lambda_1: @Composable RowScope.() -> Unit =
            {
                androidx.compose.material3.Text(
                    text = androidx.compose.ui.res.stringResource(com.miratra.mdm.R.string.provisioning_button_check_again)
                )
            }

        /**
         * Has no RowScope receiver, so it can go in any composable slot. It shows the command in
         * monospace, full width, with 8dp padding.
         */
        internal val lambda_2: @Composable () -> Unit =
            {
                androidx.compose.material3.Text(
                    text = androidx.compose.ui.res.stringResource(com.miratra.mdm.R.string.provisioning_adb_command),
                    style = androidx.compose.material3.MaterialTheme.typography.bodyMedium.copy(
                        fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace
                    ),
                    modifier = androidx.compose.ui.Modifier
                        .fillMaxWidth()
                        .padding(8.dp)
                )
            }

        /**
         * Like lambda_1, its RowScope receiver lets it be passed only where row content is
         * expected.
         */
        internal val lambda_3: @Composable RowScope.() -> Unit =
            {
                androidx.compose.material3.Text(
                    text = androidx.compose.ui.res.stringResource(com.miratra.mdm.R.string.provisioning_button_copy)
                )
            }

        internal val lambda_4: @Composable RowScope.() -> Unit =
            {
                androidx.compose.material3.Text(
                    text = androidx.compose.ui.res.stringResource(com.miratra.mdm.R.string.provisioning_button_try_root)
                )
            }
    }
}

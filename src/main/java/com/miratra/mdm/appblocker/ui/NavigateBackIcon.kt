/*
 * Draws a back-arrow icon button that calls onNavigateBack when clicked. It implements a
 * composable function type, so it can be handed to a composable slot directly.
 */
package com.miratra.mdm.appblocker.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class NavigateBackIcon(
    private val onNavigateBack: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = onNavigateBack) {
            // The contentDescription lets screen readers announce the button.
            Icon(Icons.Default.ArrowBack, contentDescription = "Back")
        }
    }
}

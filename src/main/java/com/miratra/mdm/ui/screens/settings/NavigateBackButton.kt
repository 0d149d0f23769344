/*
 * Shows an icon button with the auto-mirrored back arrow, which flips in right-to-left layouts,
 * and calls onNavigateBack when tapped; its content description is a fixed Hebrew string.
 */
package com.miratra.mdm.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
fun NavigateBackButton(onNavigateBack: () -> Unit) {
    IconButton(onClick = onNavigateBack) {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "חזרה"
        )
    }
}

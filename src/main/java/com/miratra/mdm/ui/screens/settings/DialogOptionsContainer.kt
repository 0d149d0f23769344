/*
 * Holds the list of package file extensions that the install-from-file action accepts, and a
 * rounded container for a dialog's option rows. The container puts its content in a full-width
 * Column on a surfaceVariant background. LockSettingsDialog uses it for its list of exemption
 * checkboxes.
 */
package com.miratra.mdm.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Package files the install-from-file action takes. */
val SUPPORTED_PACKAGE_FORMATS: List<String> = listOf(".apk", ".apks", ".xapk", ".apkm", ".zip")

/** Frames a dialog's option rows. */
@Composable
internal fun DialogOptionsContainer(content: @Composable ColumnScope.() -> Unit) {
    // The 16 dp corner and surfaceVariant fill set the option group apart from the dialog
    // background.
    Surface(
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(content = content)
    }
}

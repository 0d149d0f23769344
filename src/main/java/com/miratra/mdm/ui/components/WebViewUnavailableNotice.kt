/*
 * Shows the webview_provider_unavailable_message string, centred and padded, in a box that fills
 * the space by default.
 */
package com.miratra.mdm.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.miratra.mdm.R

/**
 * A caller's own modifier replaces the default fillMaxSize rather than adding to it, so pass
 * fillMaxSize again if the notice should still fill its parent.
 */
@Composable
fun WebViewUnavailableNotice(modifier: Modifier = Modifier.fillMaxSize()) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // The padding keeps wrapped text off the edges.
        Text(
            text = stringResource(R.string.webview_provider_unavailable_message),
            modifier = Modifier.padding(24.dp),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}

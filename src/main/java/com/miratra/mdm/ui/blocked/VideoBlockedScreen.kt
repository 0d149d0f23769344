package com.miratra.mdm.ui.blocked

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.miratra.mdm.R
import com.miratra.mdm.ui.theme.IconChip

/** Shown instead of a video player while video playback is blocked. */
@Composable
fun VideoBlockedScreen(onDismiss: () -> Unit) {
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            Modifier.padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            IconChip(
                MaterialTheme.colorScheme.error,
                size = 64.dp,
                content = ComposableSingletonsVideoBlockedActivityKt.lambda,
            )
            Text(stringResource(R.string.video_blocked_title), style = MaterialTheme.typography.headlineSmall)
            Text(
                stringResource(R.string.video_blocked_message),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
            Button(onClick = onDismiss) { Text(stringResource(R.string.dialog_button_close)) }
        }
    }
}

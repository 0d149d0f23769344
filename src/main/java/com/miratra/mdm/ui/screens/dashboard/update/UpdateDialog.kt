/*
 * Renders the app's self-update dialog from DashboardUiState and reports the user's choices back
 * as DashboardEvent values through onEvent. updateDialogState picks both the buttons and the body.
 * SHOW_INFO shows the version and changelog with a download button. DOWNLOADING shows progress,
 * plus a cancel button only when isSelfUpdateCancellable is set. ERROR shows the message in a
 * notice card. The dialog never changes state itself, so whoever handles onEvent must update the
 * state for it to move between phases; any other state gets the later button and an empty body.
 */
package com.miratra.mdm.ui.screens.dashboard.update

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.miratra.mdm.R
import com.miratra.mdm.ui.components.DialogAction
import com.miratra.mdm.ui.components.ModernDialog
import com.miratra.mdm.ui.screens.dashboard.DashboardEvent
import com.miratra.mdm.ui.screens.dashboard.DashboardUiState
import com.miratra.mdm.ui.screens.dashboard.UpdateDialogState
import com.miratra.mdm.ui.theme.NoticeCard
import com.miratra.mdm.ui.theme.NoticeTone
import com.miratra.mdm.utils.update.DownloadProgress

/**
 * Built once at file level and shared by every progress bar here, so all three bars get the same
 * full-width 8dp pill shape. RoundedCornerShape(50) is a percentage, so each corner radius is half
 * the bar height.
 */
private val progressBarModifier = Modifier.fillMaxWidth()
    .height(8.dp)
    .clip(RoundedCornerShape(50))

@Composable
fun UpdateDialog(
    state: DashboardUiState,
    onEvent: (DashboardEvent) -> Unit
) {
    // Keying remember on onEvent keeps one lambda across recompositions until a new onEvent is
    // passed. The same lambda serves both the dismiss request and the later button.
    val onDismiss = remember(onEvent) { { onEvent(DashboardEvent.OnDismissUpdateDialog) } }

    ModernDialog(
        // The dialog cannot be dismissed while a download is running.
        onDismissRequest = {
            if (state.updateDialogState != UpdateDialogState.DOWNLOADING) {
                onDismiss()
            }
        },
        title = stringResource(R.string.update_dialog_title),
        icon = Icons.Default.SystemUpdate,
        primaryAction = when (state.updateDialogState) {
            UpdateDialogState.SHOW_INFO -> DialogAction(
                text = stringResource(R.string.update_dialog_button_download),
                onClick = remember(onEvent) { { onEvent(DashboardEvent.OnStartUpdateDownload) } }
            )
            else -> null
        },
        secondaryAction = when (state.updateDialogState) {
            UpdateDialogState.DOWNLOADING -> if (state.isSelfUpdateCancellable) {
                DialogAction(
                    text = stringResource(R.string.update_dialog_button_cancel_download),
                    onClick = remember(onEvent) { { onEvent(DashboardEvent.OnCancelUpdateDownload) } }
                )
            } else {
                null
            }
            else -> DialogAction(
                text = stringResource(R.string.update_dialog_button_later),
                onClick = onDismiss
            )
        }
    ) {
        when (state.updateDialogState) {
            UpdateDialogState.SHOW_INFO -> {
                UpdateInfoContent(
                    versionName = state.availableUpdateInfo?.versionName.orEmpty(),
                    changelog = state.availableUpdateInfo?.changelog ?: "No changelog available."
                )
            }
            UpdateDialogState.DOWNLOADING -> {
                DownloadingContent(
                    progress = state.downloadProgress,
                    isCancellable = state.isSelfUpdateCancellable
                )
            }
            UpdateDialogState.ERROR -> {
                // A null updateError falls back to a fixed English message, so the card is never
                // empty.
                ErrorContent(error = state.updateError ?: "Unknown error.")
            }
            else -> {}
        }
    }
}

@Composable
private fun UpdateInfoContent(versionName: String, changelog: String) {
    Column(
        horizontalAlignment = Alignment.Start
    ) {
        // The version header and its spacer appear only for a non-blank name. With a blank name
        // the body starts directly at the changelog title.
        if (versionName.isNotBlank()) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(R.string.update_dialog_available_version, versionName),
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold
                )
                // The installed version is the fixed string passed below, not a value read at
                // runtime. The line shows only when the offered version differs from it. For
                // example, versionName "0.12.0" shows both lines, while "0.11.15" shows just the
                // available one.
                if ("0.11.15" != versionName) {
                    Text(
                        text = stringResource(R.string.update_dialog_installed_version, "0.11.15"),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
        }
        Text(
            text = stringResource(R.string.update_dialog_changelog_title),
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(8.dp))
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surfaceContainerLow
        ) {
            // heightIn caps the changelog box at 200dp, so longer text scrolls inside the
            // LazyColumn instead of growing the dialog. The single item holds the entire changelog
            // as one Text.
            LazyColumn(
                modifier = Modifier.heightIn(max = 200.dp),
                contentPadding = PaddingValues(horizontal = 14.dp, vertical = 12.dp)
            ) {
                item {
                    Text(
                        text = changelog,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                }
            }
        }
    }
}

@Composable
private fun DownloadingContent(progress: DownloadProgress, isCancellable: Boolean) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        when (progress) {
            is DownloadProgress.Downloading -> {
                Text(
                    text = stringResource(R.string.update_dialog_downloading),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(modifier = Modifier.height(16.dp))
                // The progress field is treated as a percentage, so dividing by 100 maps it onto
                // the indicator's 0..1 range. For example, 42 becomes 0.42 and the label below
                // reads "42%". Keying on progress recomputes only when a new progress object
                // arrives.
                val value = remember(progress) { progress.progress / 100f }
                LinearProgressIndicator(
                    progress = { value },
                    modifier = progressBarModifier
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "${progress.progress}%",
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold
                )
            }
            is DownloadProgress.Installing -> {
                Text(
                    text = stringResource(R.string.update_dialog_installing),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(modifier = Modifier.height(16.dp))
                // With no progress argument the bar animates indeterminately, since installation
                // reports no percentage.
                LinearProgressIndicator(
                    modifier = progressBarModifier
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = stringResource(R.string.update_dialog_please_wait),
                )
            }
            else -> {
                Text(
                    text = stringResource(R.string.update_dialog_processing),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(modifier = Modifier.height(16.dp))
                LinearProgressIndicator(
                    modifier = progressBarModifier
                )
            }
        }
        // The background hint follows the same flag that offers the cancel button, so the two
        // appear together or not at all.
        if (isCancellable) {
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = stringResource(R.string.update_dialog_background_hint),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
        }
    }
}

@Composable
private fun ErrorContent(error: String) {
    // The raw error string is shown as the card's body, under a localized title, with error
    // styling from NoticeTone.ERROR.
    NoticeCard(
        text = error,
        tone = NoticeTone.ERROR,
        title = stringResource(R.string.update_dialog_error)
    )
}

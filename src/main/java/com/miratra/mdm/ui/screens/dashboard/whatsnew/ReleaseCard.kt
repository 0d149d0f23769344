/*
 * Renders one ReleaseNote as a card. It shows the version with optional New and Preview tags, then
 * an optional summary and highlight, then each section's title and bulleted changes in the given
 * order.
 */
package com.miratra.mdm.ui.screens.dashboard.whatsnew

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.miratra.mdm.R
import com.miratra.mdm.ui.theme.SoftCard
import com.miratra.mdm.ui.theme.StatusPill
import com.miratra.mdm.ui.theme.activeColor
import com.miratra.mdm.ui.theme.tileAmber

/** One release: its version, the newest marked as such, a preview highlight flagged, and its changes by section. */
@Composable
fun ReleaseCard(note: ReleaseNote, isLatest: Boolean) {
    SoftCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(note.versionLabel, style = MaterialTheme.typography.titleMedium)
                // isLatest comes from the caller; the card does not compare versions itself.
                if (isLatest) StatusPill(stringResource(R.string.whats_new_badge_new), activeColor)
                // The safe call makes a null highlight compare unequal to true, so the Preview tag
                // and the preview note appear only when a highlight exists with preview set.
                if (note.highlight?.preview == true) StatusPill(stringResource(R.string.whats_new_badge_preview), tileAmber)
            }
            // Summary and highlight are each optional; a null one leaves no line.
            note.summary?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
            note.highlight?.let { Text(it.text, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.primary) }
            if (note.highlight?.preview == true) {
                Text(stringResource(R.string.whats_new_preview_note), style = MaterialTheme.typography.bodySmall)
            }
            note.sections.forEach { section ->
                Text(section.title, style = MaterialTheme.typography.titleSmall)
                // Each change gets a bullet prefix, so "Faster sync" becomes "• Faster sync".
                section.changes.forEach { change ->
                    Text("• $change", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

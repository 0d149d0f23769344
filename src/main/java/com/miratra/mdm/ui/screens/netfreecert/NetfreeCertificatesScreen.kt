/*
 * Shows the NetFree certificate screen by reading one state object from a Hilt-provided view model
 * and building a vertical list from its fields. The flow runs in a loop: state comes in, the list
 * is drawn, a tap on a button calls the view model's install or remove, and the view model
 * publishes new state that redraws the screen. The screen never changes state itself. Inside each
 * certificate row, the stage sets one color, and the chip and the status pill below it both use
 * that color.
 */
package com.miratra.mdm.ui.screens.netfreecert

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.progressSemantics
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.RemoveCircleOutline
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.miratra.mdm.R
import com.miratra.mdm.ui.theme.BrandTopBar
import com.miratra.mdm.ui.theme.GroupCard
import com.miratra.mdm.ui.theme.IconChip
import com.miratra.mdm.ui.theme.ModernUi
import com.miratra.mdm.ui.theme.PrimaryButton
import com.miratra.mdm.ui.theme.RowDivider
import com.miratra.mdm.ui.theme.SecondaryButton
import com.miratra.mdm.ui.theme.SoftCard
import com.miratra.mdm.ui.theme.StatusRing
import com.miratra.mdm.ui.theme.activeColor

/**
 * Install / remove NetFree certificates screen.
 *
 * Layout (top to bottom):
 *  1. Intro note, plus a device-owner hint when the app is not device owner.
 *  2. Progress card showing installed/total.
 *  3. A note when some certificates failed.
 *  4. Certificate list driven by [NetfreeCertificatesUiState.rows].
 *  5. Install action, and the remove action when [allowRemove] is set.
 *  6. Live log when not empty.
 *  7. A closing note once every certificate is installed.
 */
@Composable
fun NetfreeCertificatesScreen(
    viewModel: NetfreeCertificatesViewModel = hiltViewModel(),
    onNavigateBack: () -> Unit,
    allowRemove: Boolean = true,
) {
    // Collection follows the lifecycle, so state is gathered only while the screen is at least
    // started. Each new value causes every read of state below to recompose.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    Scaffold(
        topBar = {
            BrandTopBar(stringResource(R.string.netfree_cert_title), onNavigateBack)
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentPadding = ModernUi.screenPadding,
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // This note is always the first item, whatever the state holds.
            item { LimitsNote(stringResource(R.string.netfree_cert_limits_no_auto)) }

            // The same isDeviceOwner flag also disables both action buttons below, so this hint
            // explains why they are greyed out.
            if (!state.isDeviceOwner) {
                item { LimitsNote(stringResource(R.string.netfree_cert_owner_hint)) }
            }

            item {
                ProgressCard(state = state)
            }

            // This appears only when at least one row failed. A failedCount of zero or below hides
            // it.
            if (state.failedCount > 0) {
                item { LimitsNote(stringResource(R.string.netfree_cert_limits_remote_hard)) }
            }

            // All rows sit inside one lazy item, so the whole group composes together rather than
            // row by row. An empty row list leaves no card at all.
            if (state.rows.isNotEmpty()) {
                item {
                    GroupCard {
                        state.rows.forEachIndexed { index, row ->
                            androidx.compose.runtime.key(row.id) {
                                // Dividers go only between rows, so n rows produce n-1 dividers;
                                // three rows give two.
                                if (index > 0) RowDivider()
                                CertificateRow(row = row)
                            }
                        }
                    }
                }
            }

            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Install is enabled only when all three checks pass. For example, device
                    // owner true, busy false and allInstalled false gives enabled. If any one
                    // flips, such as busy becoming true mid-install, the button is disabled.
                    PrimaryButton(
                        stringResource(R.string.netfree_cert_action_install),
                        viewModel::install,
                        Modifier.weight(1f),
                        state.isDeviceOwner && !state.isBusy && !state.allInstalled,
                    )
                    // When allowRemove is false the remove button is not composed at all. The
                    // install button's weight of 1f then gives it the whole row width.
                    if (allowRemove) {
                        // Remove needs at least one installed certificate rather than all of them,
                        // so it can be used after a partial install. The minimum height of 50dp
                        // keeps it level with the primary button.
                        SecondaryButton(
                            stringResource(R.string.netfree_cert_action_remove),
                            viewModel::remove,
                            Modifier
                                .weight(1f)
                                .heightIn(min = 50.dp),
                            state.isDeviceOwner && !state.isBusy && state.anyInstalled,
                        )
                    }
                }
            }

            // The log is hidden while it is empty. Once it has lines, every line is drawn inside
            // this single item with no virtualization, so a long log makes this item grow.
            if (state.log.isNotEmpty()) {
                item {
                    GroupCard(
                        title = stringResource(R.string.netfree_cert_log_title),
                    ) {
                        androidx.compose.foundation.layout.Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 10.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            // Lines appear in list order, one Text each, with no trimming or
                            // limit.
                            state.log.forEach { line ->
                                Text(
                                    text = line,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                    }
                }
            }

            // This closing note is the last item and depends only on allInstalled, not on busy or
            // device-owner state.
            if (state.allInstalled) {
                item { LimitsNote(stringResource(R.string.netfree_cert_limits_no_enroll)) }
            }
        }
    }
}

/**
 * The note is internal, so other screens in the module can reuse it. The icon has no content
 * description, so accessibility services read only the text. The 1dp top padding lowers the 16dp
 * icon against the top-aligned text.
 */
@Composable
internal fun LimitsNote(text: String) {
    androidx.compose.foundation.layout.Row(
        verticalAlignment = Alignment.Top,
    ) {
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier
                .padding(top = 1.dp)
                .size(16.dp),
        )
        androidx.compose.foundation.layout.Spacer(Modifier.width(8.dp))
        Text(
            text = text,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Progress ring with the installed count and a caption; the accent turns to the
 * active color once every certificate is installed.
 */
@Composable
private fun ProgressCard(state: NetfreeCertificatesUiState) {
    // The ring, the count and the spinner color all take this one accent, so they switch color
    // together when the last certificate installs.
    val accent = if (state.allInstalled) activeColor
                 else                    MaterialTheme.colorScheme.primary
    SoftCard(Modifier.fillMaxWidth(), 20.dp, 3.dp) {
        androidx.compose.foundation.layout.Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The progressSemantics modifier exposes the same progress value to accessibility
            // services that the ring draws. The size passed here is 58dp.
            StatusRing(
                state.progress,
                accent,
                Modifier.progressSemantics(state.progress),
                58.dp,
            ) {
                // The number in the centre is the raw installed count, not a percentage, so five
                // of eight shows "5".
                Text(state.installedCount.toString(), color = accent, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
            }
            Spacer(Modifier.width(14.dp))
            // The weight of 1f lets the caption take the remaining width, which keeps the busy
            // spinner pinned to the trailing edge. The caption is formatted from installedCount
            // and total, in that order.
            Text(
                text = stringResource(
                    R.string.netfree_cert_progress,
                    state.installedCount,
                    state.total,
                ),
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall,
            )
            // The spacer and spinner are added only while busy, so the caption widens again when
            // work stops.
            if (state.isBusy) {
                Spacer(Modifier.width(10.dp))
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    strokeWidth = 2.dp,
                )
            }
        }
    }
}

/**
 * Per-certificate row: label, stage chip and status pill, all tinted by the row's
 * [CertificateStage].
 */
@Composable
private fun CertificateRow(row: NetfreeCertificateRow) {
    // This when has no else branch, so adding a stage to the enum fails to compile here until it
    // gets a color. PENDING and UNSUPPORTED share the neutral color and differ only in their chip
    // glyph and pill text.
    val barColor = when (row.stage) {
        CertificateStage.INSTALLED -> activeColor
        CertificateStage.FAILED -> MaterialTheme.colorScheme.error
        CertificateStage.WORKING -> MaterialTheme.colorScheme.primary
        CertificateStage.PENDING,
        CertificateStage.UNSUPPORTED -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    com.miratra.mdm.ui.theme.ListRow(
        title = row.label,
        leadingContent = { StageChip(row.stage, accent = barColor) },
        supportingContent = {
            androidx.compose.foundation.layout.Spacer(Modifier.height(5.dp))
            com.miratra.mdm.ui.theme.StatusPill(
                text = stringResource(
                    when (row.stage) {
                        // Like the color mapping, this label mapping is exhaustive, so each stage
                        // has exactly one string resource.
                        CertificateStage.INSTALLED -> R.string.netfree_cert_stage_installed
                        CertificateStage.FAILED -> R.string.netfree_cert_stage_failed
                        CertificateStage.WORKING -> R.string.netfree_cert_stage_working
                        CertificateStage.PENDING -> R.string.netfree_cert_stage_pending
                        CertificateStage.UNSUPPORTED -> R.string.netfree_cert_stage_unsupported
                    }
                ),
                color = barColor,
            )
        },
    )
}

/**
 * Stage-driven icon chip used as the leading slot of [CertificateRow].
 *
 *  - [CertificateStage.INSTALLED] → accent disc with CheckCircle glyph
 *  - [CertificateStage.FAILED]    → accent disc with ErrorOutline glyph
 *  - [CertificateStage.WORKING]   → tinted disc + spinner
 *  - [CertificateStage.PENDING]   → tinted disc with HourglassEmpty
 *  - [CertificateStage.UNSUPPORTED] → tinted disc with RemoveCircleOutline
 *
 * Non-filled stages use the accent color at 12% alpha for the disc.
 */
@Composable
private fun StageChip(
    stage: CertificateStage,
    accent: Color,
) {
    // Only the two final outcomes, INSTALLED and FAILED, get a solid disc. WORKING, PENDING and
    // UNSUPPORTED get the 12% tint.
    val filled = stage == CertificateStage.INSTALLED || stage == CertificateStage.FAILED
    IconChip(
        background = if (filled) accent else accent.copy(alpha = 0.12f),
        size = 40.dp,
        cornerRadius = 13.dp,
    ) {
        // WORKING shows a spinner instead of a glyph, so the glyph branch below never runs for
        // that stage.
        if (stage == CertificateStage.WORKING) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
                color = accent,
            )
        } else {
            // The else branch is reached in practice only by PENDING, because WORKING is handled
            // above and the other three stages are matched by name.
            val glyph: ImageVector = when (stage) {
                CertificateStage.INSTALLED -> Icons.Default.CheckCircle
                CertificateStage.FAILED -> Icons.Default.ErrorOutline
                CertificateStage.UNSUPPORTED -> Icons.Default.RemoveCircleOutline
                else -> Icons.Default.HourglassEmpty
            }
            // On a filled disc the glyph is white so it stays legible.
            val tint = if (filled) {
                Color.White
            } else {
                accent
            }
            Icon(
                imageVector = glyph,
                contentDescription = null,
                tint = tint,
                modifier = Modifier.size(21.dp),
            )
        }
    }
}

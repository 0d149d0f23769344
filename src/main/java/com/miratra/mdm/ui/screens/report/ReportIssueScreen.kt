/*
 * Renders the issue-report flow as a single Compose screen driven by
 * `ReportIssueViewModel.uiState`. Once the state's result is `ReportResult.Created`, a
 * confirmation replaces the form; otherwise the form is shown, with any `Failed` message above the
 * send button. Every form edit goes through a view-model setter reference and comes back through
 * `uiState`. Only the digest preview toggle is held locally. The private helpers below draw the
 * previous-report choice, the field sections, the publication consent card, the send button and
 * the type chips.
 */
package com.miratra.mdm.ui.screens.report

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.PostAdd
import androidx.compose.material.icons.filled.PublicOff
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.miratra.mdm.R
import com.miratra.mdm.report.ReportResult
import com.miratra.mdm.report.ReportType
import com.miratra.mdm.ui.theme.BrandTopBar
import com.miratra.mdm.ui.theme.ChipStyle
import com.miratra.mdm.ui.theme.EmptyState
import com.miratra.mdm.ui.theme.GroupCard
import com.miratra.mdm.ui.theme.IconChip
import com.miratra.mdm.ui.theme.IntroCard
import com.miratra.mdm.ui.theme.ListRow
import com.miratra.mdm.ui.theme.ModernUi
import com.miratra.mdm.ui.theme.NoticeCard
import com.miratra.mdm.ui.theme.NoticeTone
import com.miratra.mdm.ui.theme.PrimaryButton
import com.miratra.mdm.ui.theme.RowDivider
import com.miratra.mdm.ui.theme.SecondaryButton
import com.miratra.mdm.ui.theme.SectionLabel
import com.miratra.mdm.ui.theme.SoftCard
import com.miratra.mdm.ui.theme.activeColor
import com.miratra.mdm.ui.theme.modernFilterChipColors
import com.miratra.mdm.ui.theme.modernTextFieldColors
import com.miratra.mdm.ui.theme.tileOrange
import com.miratra.mdm.ui.theme.tileSlate

/**
 * Entry composable for the report screen. The view model is supplied by Hilt by default.
 * `onNavigateBack` is wired both to the top bar and to the Done button of the confirmation, so
 * both leave the screen the same way.
 */
@Composable
fun ReportIssueScreen(
    viewModel: ReportIssueViewModel = hiltViewModel(),
    onNavigateBack: () -> Unit,
) {
    // Collection is tied to the lifecycle, so state updates are not collected while the screen is
    // below the started state. Every branch below reads from this single snapshot.
    val ui by viewModel.uiState.collectAsStateWithLifecycle()
    val uriHandler = LocalUriHandler.current
    // The preview toggle is screen-local UI state and is not part of the view model. Because it
    // uses `remember` rather than `rememberSaveable`, it resets to hidden whenever the composable
    // is recreated, for example after a configuration change.
    var showPreview by remember { mutableStateOf(false) }

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = { BrandTopBar(stringResource(R.string.report_title), onNavigateBack) },
    ) { padding ->
        val result = ui.result
        // `result` is copied into a local `val` first, so these `is` checks smart-cast it and its
        // `Created` or `Failed` fields can be read directly.
        if (result is ReportResult.Created) {
            // Success state: a confirmation replaces the form.
            Column(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(ModernUi.screenPadding),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // The success card shows the issue number in its title. A blank result message is
                // passed on as null rather than as an empty string.
                SoftCard(modifier = Modifier.fillMaxWidth(), elevation = 4.dp) {
                    EmptyState(
                        title = stringResource(R.string.report_sent_title, result.issueNumber),
                        message = result.message.ifBlank { null },
                        icon = Icons.Default.CheckCircle,
                        accent = activeColor,
                    )
                }
                // The report still counts as created when its logs were not stored; this warning
                // is the only sign the user gets of that.
                if (!result.logsStored) {
                    NoticeCard(stringResource(R.string.report_logs_not_stored), tone = NoticeTone.WARNING)
                }
                if (result.issueUrl.isNotBlank()) {
                    // The button only appears when the result carries an issue URL. `runCatching`
                    // swallows any exception thrown while opening it, so a failed open leaves the
                    // confirmation on screen.
                    SecondaryButton(
                        text = stringResource(R.string.report_open_issue), onClick = {
                            runCatching { uriHandler.openUri(result.issueUrl) }
                        },
                        leadingIcon = Icons.AutoMirrored.Filled.OpenInNew, modifier = Modifier.fillMaxWidth(),
                    )
                }
                PrimaryButton(
                    text = stringResource(R.string.report_done),
                    onClick = onNavigateBack,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // This returns from the Scaffold content lambda, so none of the form below is composed
            // while the success state is shown.
            return@Scaffold
        }

        // `imePadding` comes before `verticalScroll`, so the scrollable area shrinks above the
        // on-screen keyboard and lower fields can still be scrolled into view while typing.
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(ModernUi.screenPadding),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            IntroCard(
                title = stringResource(R.string.report_title),
                description = stringResource(R.string.report_intro),
                icon = Icons.Default.BugReport,
                accentColor = tileOrange,
            )

            // The continue-or-new choice only appears when the state reports an earlier report;
            // otherwise the chosen value is never shown.
            if (ui.hasPrevious) {
                PreviousReportCard(
                    previousNumber = ui.previousIssueNumber,
                    continuePrevious = ui.continuePrevious,
                    onChoose = viewModel::setContinuePrevious,
                )
            }

            FormSection {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // All three chips compare against the same `ui.type`, so at most one shows as
                    // selected. A tap passes that chip's fixed `ReportType` to `setType`.
                    ReportTypeChip(ui.type, ReportType.BUG, R.string.report_type_bug, viewModel::setType)
                    ReportTypeChip(ui.type, ReportType.IDEA, R.string.report_type_idea, viewModel::setType)
                    ReportTypeChip(ui.type, ReportType.QUESTION, R.string.report_type_question, viewModel::setType)
                }
                // The title error text and the error colouring both need `showErrors` as well as
                // `titleError`. While `showErrors` is false, an invalid title looks normal. The
                // details field below follows the same rule.
                OutlinedTextField(
                    value = ui.title, onValueChange = viewModel::setTitle, modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.report_field_title)) },
                    supportingText = if (ui.showErrors && ui.titleError) {
                        { Text(stringResource(R.string.report_error_title)) }
                    } else null,
                    isError = ui.showErrors && ui.titleError, singleLine = true,
                    shape = RoundedCornerShape(ModernUi.fieldCorner),
                    colors = modernTextFieldColors(),
                )
                OutlinedTextField(
                    value = ui.details, onValueChange = viewModel::setDetails, modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.report_field_details)) },
                    placeholder = { Text(stringResource(R.string.report_field_details_hint)) },
                    supportingText = if (ui.showErrors && ui.detailsError) {
                        { Text(stringResource(R.string.report_error_details)) }
                    } else null,
                    isError = ui.showErrors && ui.detailsError, minLines = 5,
                    shape = RoundedCornerShape(ModernUi.fieldCorner),
                    colors = modernTextFieldColors(),
                )
            }

            FormSection(label = stringResource(R.string.report_section_contact)) {
                OutlinedTextField(
                    value = ui.reporterName, onValueChange = viewModel::setReporterName, modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.report_field_name)) }, singleLine = true,
                    shape = RoundedCornerShape(ModernUi.fieldCorner), colors = modernTextFieldColors(),
                )
                // The email field always has supporting text, chosen in priority order: the error
                // wins, then the note that the email came from the account, then the general hint.
                // For example, with `showErrors` false, `emailError` true and
                // `emailFilledFromAccount` true, the account note is shown.
                OutlinedTextField(
                    value = ui.email, onValueChange = viewModel::setEmail, modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.report_field_email)) },
                    supportingText = {
                        Text(
                            stringResource(
                                when {
                                    ui.showErrors && ui.emailError -> R.string.report_error_email
                                    ui.emailFilledFromAccount -> R.string.report_email_from_account
                                    else -> R.string.report_email_hint
                                },
                            ),
                        )
                    },
                    isError = ui.showErrors && ui.emailError,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), singleLine = true,
                    shape = RoundedCornerShape(ModernUi.fieldCorner), colors = modernTextFieldColors(),
                )
            }

            FormSection(label = stringResource(R.string.report_section_device)) {
                // `ui.device` may be null, for example before device info is available. In that
                // case the version line is formatted with an empty name and code 0.
                val device = ui.device
                Text(
                    text = stringResource(R.string.report_app_version, device?.appVersionName ?: "", device?.appVersionCode ?: 0),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The model and Android version are editable copies kept in the view model,
                // separate from the read-only `device` info used in the version line above.
                OutlinedTextField(
                    value = ui.deviceModel,
                    onValueChange = viewModel::setDeviceModel,
                    label = { Text(stringResource(R.string.report_device_model)) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    shape = RoundedCornerShape(ModernUi.fieldCorner),
                    colors = modernTextFieldColors(),
                )
                OutlinedTextField(
                    value = ui.androidVersion,
                    onValueChange = viewModel::setAndroidVersion,
                    label = { Text(stringResource(R.string.report_android_version)) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    shape = RoundedCornerShape(ModernUi.fieldCorner),
                    colors = modernTextFieldColors(),
                )
            }

            // The card receives the local preview flag and flips it itself; the consent checkbox,
            // in contrast, writes through to the view model.
            PublicationCard(
                digestPreview = ui.digestPreview,
                showPreview = showPreview,
                onTogglePreview = { showPreview = !showPreview },
                acceptedPublic = ui.acceptedPublic,
                onAcceptedChange = viewModel::setAcceptedPublic,
            )

            // `Created` has already returned above, so here the result is either `Failed` or some
            // other state. Only `Failed` adds an error notice, and the form stays editable so the
            // user can send again.
            if (result is ReportResult.Failed) {
                NoticeCard(result.message, tone = NoticeTone.ERROR)
            }

            // Whether the button can be pressed depends only on `canSend`. `isSending` and
            // `isPreparing` only change its label and spinner.
            SendButton(
                sending = ui.isSending,
                preparing = ui.isPreparing,
                canSend = ui.canSend,
                onSend = viewModel::send,
            )
        }
    }
}

/**
 * Shown when a previous report exists: the user picks whether to continue it or to open a new one.
 */
@Composable
private fun PreviousReportCard(previousNumber: Int?, continuePrevious: Boolean, onChoose: (Boolean) -> Unit) {
    // When no number is known, unnumbered title and label strings are used instead of formatting a
    // null into them.
    val title = previousNumber?.let { stringResource(R.string.report_previous_title, it) }
        ?: stringResource(R.string.report_previous_title_unnumbered)
    GroupCard(title = title) {
        // `selectableGroup` marks the two `selectable` rows as one radio group for accessibility
        // services.
        Column(modifier = Modifier.fillMaxWidth().selectableGroup()) {
            ReportChoiceRow(
                selected = continuePrevious,
                label = previousNumber?.let { stringResource(R.string.report_previous_continue, it) }
                    ?: stringResource(R.string.report_previous_continue_unnumbered),
                description = stringResource(R.string.report_previous_continue_desc),
                icon = Icons.Default.History,
                onClick = { onChoose(true) },
            )
            RowDivider()
            // This row is selected exactly when the first one is not, so one of the two choices is
            // always shown as selected.
            ReportChoiceRow(
                selected = !continuePrevious,
                label = stringResource(R.string.report_previous_new),
                description = stringResource(R.string.report_previous_new_desc),
                icon = Icons.Default.PostAdd,
                onClick = { onChoose(false) },
            )
        }
    }
}

/** Radio-style choice row. */
@Composable
private fun ReportChoiceRow(
    selected: Boolean,
    label: String,
    description: String,
    icon: ImageVector,
    onClick: () -> Unit,
) {
    // The `selectable` modifier makes the whole row the click target with radio-button semantics.
    // The trailing `RadioButton` gets a null `onClick`, so it only draws the state and does not
    // take the tap. Selection is also shown through the chip style and the icon tint.
    ListRow(
        title = label,
        subtitle = description,
        leadingIcon = icon,
        accentColor = MaterialTheme.colorScheme.primary,
        chipStyle = if (selected) ChipStyle.SOLID else ChipStyle.TINTED,
        iconTint = if (selected) MaterialTheme.colorScheme.primary else Color.Unspecified,
        modifier = Modifier.selectable(selected = selected, onClick = onClick, role = Role.RadioButton),
        trailing = { RadioButton(selected = selected, onClick = null) },
    )
}

/** Optional section label above a card holding the section's fields. */
@Composable
private fun FormSection(label: String? = null, content: @Composable ColumnScope.() -> Unit) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // The label is optional. When it is given, it sits outside the card with small side
        // padding; when it is null, only the card is drawn.
        if (label != null) SectionLabel(label, modifier = Modifier.padding(start = 6.dp, end = 6.dp, bottom = 8.dp))
        SoftCard(
            modifier = Modifier.fillMaxWidth(),
            elevation = 2.dp,
        ) {
            // Callers' content runs in this `ColumnScope`, so fields stack with 12dp gaps inside
            // the 16dp card padding.
            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) { content() }
        }
    }
}

/** Logs note, digest preview toggle and consent to public posting. */
@Composable
private fun PublicationCard(
    digestPreview: String?,
    showPreview: Boolean,
    onTogglePreview: () -> Unit,
    acceptedPublic: Boolean,
    onAcceptedChange: (Boolean) -> Unit,
) {
    // The outer column only pads vertically, so the divider and the checkbox row below can set
    // their own horizontal insets, separate from the note and preview block.
    SoftCard(modifier = Modifier.fillMaxWidth(), elevation = 2.dp) {
        Column(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp)) {
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                Row(verticalAlignment = Alignment.Top) {
                    IconChip(background = tileSlate, size = 38.dp, cornerRadius = 13.dp) {
                        Icon(
                            Icons.Default.PublicOff,
                            contentDescription = null,
                            tint = Color.White,
                            modifier = Modifier.size(20.dp),
                        )
                    }
                    Spacer(Modifier.width(12.dp))
                    Text(
                        text = stringResource(R.string.report_logs_note),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                }
                // The preview button is disabled while `digestPreview` is null. Its label and icon
                // follow the local `showPreview` flag.
                Spacer(Modifier.height(12.dp))
                // The preview can only be toggled once a digest is available.
                SecondaryButton(
                    text = stringResource(if (showPreview) R.string.report_preview_hide else R.string.report_preview_show),
                    onClick = onTogglePreview,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = digestPreview != null,
                    leadingIcon = if (showPreview) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                )
                // `showPreview` can still be true when `digestPreview` is null, for example if it
                // was turned on and the digest later disappears. The text then falls back to an
                // empty string.
                if (showPreview) {
                    Spacer(Modifier.height(10.dp))
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(14.dp))
                            .background(MaterialTheme.colorScheme.surfaceContainerLow)
                            .padding(12.dp),
                    ) {
                        // The text is limited to 320dp and has its own scroll state, so a long
                        // digest scrolls inside this box. Without the height limit, nesting it
                        // inside the screen's vertical scroll would leave it unbounded.
                        Text(
                            text = digestPreview ?: "",
                            modifier = Modifier.heightIn(max = 320.dp).verticalScroll(rememberScrollState()),
                            fontFamily = FontFamily.Monospace,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.45f),
            )
            Row(
                modifier = Modifier.padding(start = 4.dp, end = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The checked state comes only from `acceptedPublic`. A tap is reported to the
                // view model, and the box flips only after the updated state comes back through
                // `uiState`.
                Checkbox(checked = acceptedPublic, onCheckedChange = onAcceptedChange)
                Text(
                    text = stringResource(R.string.report_accept_public),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurface,
                )
            }
        }
    }
}

/**
 * A full-width button whose label and spinner reflect the sending and preparing flags. Whether it
 * can be pressed is controlled only by `canSend`.
 */
@Composable
private fun SendButton(sending: Boolean, preparing: Boolean, canSend: Boolean, onSend: () -> Unit) {
    Button(
        onClick = onSend,
        enabled = canSend,
        modifier = Modifier.fillMaxWidth().heightIn(min = 50.dp),
        shape = RoundedCornerShape(ModernUi.buttonCorner),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 12.dp),
    ) {
        // The spinner takes `LocalContentColor`, so it matches the button's current content
        // colour, including the disabled colour.
        if (sending || preparing) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = LocalContentColor.current)
            Spacer(Modifier.width(10.dp))
        }
        Text(
            text = stringResource(
                when {
                    // `sending` is checked first, so when both flags are true the label reads as
                    // sending.
                    sending -> R.string.report_sending
                    preparing -> R.string.report_preparing
                    else -> R.string.report_send
                },
            ),
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * `label` is a string resource id. `RoundedCornerShape(50)` uses a 50 percent corner, which gives
 * a pill shape.
 */
@Composable
private fun ReportTypeChip(current: ReportType, value: ReportType, label: Int, onSelect: (ReportType) -> Unit) {
    FilterChip(selected = current == value, onClick = { onSelect(value) }, label = { Text(stringResource(label)) }, shape = RoundedCornerShape(50), colors = modernFilterChipColors())
}

/*
 * Shows the app's logs and lets the operator browse, filter and share them. The screen reads its
 * state from LogsViewModel's uiState and sends every user action back as a view-model call
 * (refresh, export, setView, setDate, setSearch, setTagFilter). Each new state redraws the
 * controls and the list. The list itself comes from viewModel.visibleEntries(state), and
 * LogEntryCard draws each entry, turning its one-letter level into a colour and a label. The only
 * state kept in the composable itself is whether the date menu is open.
 */
package com.miratra.mdm.ui.screens.logs

import android.content.Intent
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.miratra.mdm.R
import com.miratra.mdm.ui.theme.BrandTopBar
import com.miratra.mdm.ui.theme.EmptyState
import com.miratra.mdm.ui.theme.IconRole
import com.miratra.mdm.ui.theme.IntroCard
import com.miratra.mdm.ui.theme.ModernIcon
import com.miratra.mdm.ui.theme.ModernUi
import com.miratra.mdm.ui.theme.PrimaryButton
import com.miratra.mdm.ui.theme.SoftCard
import com.miratra.mdm.ui.theme.StatusPill
import com.miratra.mdm.ui.theme.modernFilterChipColors
import com.miratra.mdm.ui.theme.modernTextFieldColors
import com.miratra.mdm.ui.theme.tileAmber
import com.miratra.mdm.ui.theme.tileOrange

/**
 * Entry point of the logs screen; back navigation and the report flow are left to the caller,
 * while all log data and actions go through the view model that Hilt supplies by default.
 */
@Composable
fun LogsScreen(
    viewModel: LogsViewModel = hiltViewModel(),
    onNavigateBack: () -> Unit,
    onReportIssue: () -> Unit
) {
    // Collecting with the lifecycle stops updates while the screen is not at least started, and
    // each emitted state triggers a recomposition of the whole screen.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Open/closed flag for the date dropdown; plain remember means it resets to closed whenever
    // this screen leaves composition, for example on a configuration change.
    var dateMenu by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            BrandTopBar(
                stringResource(R.string.logs_title),
                onNavigateBack,
                actions = {
                    IconButton(onClick = viewModel::refresh) {
                        Icon(Icons.Default.Refresh, contentDescription = stringResource(R.string.logs_refresh))
                    }
                    IconButton(
                        onClick = {
                            viewModel.export { file ->
                                // Hand the dump to the system share sheet via FileProvider.
                                val uri = FileProvider.getUriForFile(
                                    context,
                                    "${context.packageName}.provider",
                                    file
                                )
                                // getUriForFile runs before this and outside runCatching, so the
                                // authority string above must match a FileProvider whose paths
                                // cover the exported file, or that call throws; the read-URI flag
                                // lets the receiving app open the content URI without its own file
                                // access.
                                val intent = Intent(Intent.ACTION_SEND).apply {
                                    type = "text/plain"
                                    putExtra(Intent.EXTRA_STREAM, uri)
                                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                }
                                // Any exception from starting the chooser is caught and dropped,
                                // so a failed share leaves the screen unchanged with no message.
                                runCatching {
                                    context.startActivity(
                                        Intent.createChooser(intent, context.getString(R.string.logs_share))
                                    )
                                }
                            }
                        },
                        enabled = !state.isExporting && state.availableDates.isNotEmpty()
                    ) {
                        // While an export runs, the button shows a spinner and its enabled flag
                        // ignores taps, so a second export cannot start; it is also disabled when
                        // there are no dates, since there is nothing to export.
                        if (state.isExporting) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                                color = Color.White,
                                strokeWidth = 2.dp
                            )
                        } else {
                            Icon(
                                Icons.Default.Share,
                                contentDescription = stringResource(R.string.logs_share)
                            )
                        }
                    }
                }
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(Modifier.padding(padding)) {
            // The report card scrolls with nothing: it sits above the filters, outside the lazy
            // list.
            ReportCard(onReportIssue)

            // View toggle (problems / main / all) and date selector in one
            // horizontally scrollable row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The three chips work as a single choice: each is drawn selected only when
                // state.view equals its LogView, and tapping one just calls setView.
                FilterChip(
                    selected = state.view == LogView.PROBLEMS,
                    onClick = { viewModel.setView(LogView.PROBLEMS) },
                    label = { Text(stringResource(R.string.logs_view_problems)) },
                    shape = RoundedCornerShape(50),
                    colors = modernFilterChipColors()
                )
                FilterChip(
                    selected = state.view == LogView.MAIN,
                    onClick = { viewModel.setView(LogView.MAIN) },
                    label = { Text(stringResource(R.string.logs_view_main)) },
                    shape = RoundedCornerShape(50),
                    colors = modernFilterChipColors()
                )
                FilterChip(
                    selected = state.view == LogView.ALL,
                    onClick = { viewModel.setView(LogView.ALL) },
                    label = { Text(stringResource(R.string.logs_view_all)) },
                    shape = RoundedCornerShape(50),
                    colors = modernFilterChipColors()
                )

                // The Box anchors the dropdown to the chip, so the menu opens at the chip's
                // position rather than at the top of the row.
                Box(contentAlignment = Alignment.TopStart) {
                    // The label falls back to the no-dates text when selectedDate is null; the
                    // chip is disabled when availableDates is empty, so the menu cannot be opened
                    // onto an empty list.
                    AssistChip(
                        onClick = { dateMenu = true },
                        label = {
                            Text(state.selectedDate ?: stringResource(R.string.logs_no_dates))
                        },
                        leadingIcon = { ModernIcon(Icons.Default.CalendarMonth, role = IconRole.Primary) },
                        trailingIcon = { ModernIcon(Icons.Default.ArrowDropDown, role = IconRole.Muted) },
                        enabled = state.availableDates.isNotEmpty(),
                        shape = RoundedCornerShape(50),
                        colors = AssistChipDefaults.assistChipColors(
                            containerColor = MaterialTheme.colorScheme.surface,
                            leadingIconContentColor = MaterialTheme.colorScheme.primary,
                        )
                    )
                    DropdownMenu(
                        expanded = dateMenu,
                        onDismissRequest = { dateMenu = false }
                    ) {
                        // One menu item per available date, in the order the state lists them;
                        // choosing one sends it to setDate and closes the menu in the same click.
                        state.availableDates.forEach { date ->
                            DropdownMenuItem(
                                text = { Text(date) },
                                onClick = {
                                    viewModel.setDate(date)
                                    dateMenu = false
                                }
                            )
                        }
                    }
                }
            }

            // The field is controlled: its text is always state.search, so typed characters appear
            // only after setSearch updates the state and it comes back through uiState.
            OutlinedTextField(
                value = state.search,
                onValueChange = viewModel::setSearch,
                label = { Text(stringResource(R.string.logs_search_label)) },
                leadingIcon = { ModernIcon(Icons.Default.Search, role = IconRole.Muted) },
                singleLine = true,
                shape = RoundedCornerShape(ModernUi.fieldCorner),
                colors = modernTextFieldColors(),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
            )

            // The clear chip appears only while a tag filter is set; tapping it passes null, which
            // removes the filter and hides this row on the next state.
            state.tagFilter?.let { tag ->
                Row(
                    modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 0.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    AssistChip(
                        onClick = { viewModel.setTagFilter(null) },
                        label = { Text(stringResource(R.string.logs_clear_tag_filter, tag)) },
                        trailingIcon = { ModernIcon(Icons.Default.Clear, role = IconRole.Muted) },
                        shape = RoundedCornerShape(50),
                        colors = AssistChipDefaults.assistChipColors(
                            containerColor = MaterialTheme.colorScheme.surface
                        )
                    )
                }
            }

            when {
                // While loading, a spinner takes the list's place, but the filter controls above
                // stay usable.
                state.isLoading -> Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) { CircularProgressIndicator() }
                else -> {
                    // Filtering is delegated to the view model and rerun on every recomposition
                    // with the current state; with the tag "Net" set, for example, only the
                    // entries that visibleEntries keeps are listed.
                    val visible = viewModel.visibleEntries(state)
                    if (visible.isEmpty()) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            EmptyState(stringResource(R.string.logs_empty))
                        }
                    } else {
                        LazyColumn(
                            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 32.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // When the state marks the logs as truncated, the notice goes in as
                            // the first list item, above all entries, so it scrolls away with
                            // them.
                            if (state.truncated) {
                                item(content = truncatedNotice)
                            }
                            items(visible) { entry ->
                                LogEntryCard(entry) { tag -> viewModel.setTagFilter(tag) }
                            }
                        }
                    }
                }
            }
        }
    }
}

// Card inviting the operator to report an issue.
@Composable
private fun ReportCard(onReportIssue: () -> Unit) {
    // Horizontal and top padding match the 16.dp used by the rows below, so the card lines up with
    // the filters.
    IntroCard(
        title = stringResource(R.string.logs_report_title),
        description = stringResource(R.string.logs_report_description),
        icon = Icons.Default.BugReport,
        accentColor = tileOrange,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 10.dp),
    ) {
        PrimaryButton(
            text = stringResource(R.string.logs_report_button),
            onClick = onReportIssue,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Draws one log entry as a card: a level pill and an optional tappable tag on the left, the
 * timestamp on the right, and the message below. Tapping the tag passes entry.tag to onTagClick.
 */
@Composable
internal fun LogEntryCard(entry: LogEntry, onTagClick: (String) -> Unit) {
    // Level letters map to colours in groups: 'W' amber, 'E' and 'F' the error colour, 'V' and 'D'
    // the muted variant colour, and any other character, including 'I', the primary colour. For
    // example, 'F' is shown in the error colour.
    val levelColor: Color = when (entry.level) {
        'W' -> tileAmber
        'E', 'F' -> MaterialTheme.colorScheme.error
        'V', 'D' -> MaterialTheme.colorScheme.onSurfaceVariant
        else -> MaterialTheme.colorScheme.primary
    }
    SoftCard(
        modifier = Modifier.fillMaxWidth(),
        cornerRadius = 18.dp,
        borderWidth = 1.dp
    ) {
        Column(modifier = Modifier.padding(start = 14.dp, top = 8.dp, end = 14.dp, bottom = 12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight lets this inner row take only the space left after the timestamp, so
                // a long tag is cut off with an ellipsis instead of pushing the timestamp off the
                // card.
                Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                    StatusPill(text = entry.level.levelLabel(), color = levelColor)
                    // An entry with an empty tag shows only the level pill, with no button to
                    // filter on.
                    if (entry.tag.isNotEmpty()) {
                        Spacer(modifier = Modifier.width(2.dp))
                        TextButton(
                            onClick = { onTagClick(entry.tag) },
                            contentPadding = PaddingValues(horizontal = 8.dp)
                        ) {
                            Text(
                                text = entry.tag,
                                style = MaterialTheme.typography.labelLarge,
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }
                // Keeps at least 8.dp between the tag area and the timestamp, even when the tag
                // fills its space.
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = entry.timestamp,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            Spacer(modifier = Modifier.height(2.dp))
            // The message has no line limit and uses a monospace font, so long or multi-line
            // messages wrap in full and keep their column alignment.
            Text(
                text = entry.message,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurface,
                fontFamily = FontFamily.Monospace
            )
        }
    }
}

/**
 * Composable only because stringResource needs the composition. It groups letters like the colour
 * mapping above, except that 'E' and 'F' get different labels (error and crash). 'I' and any
 * unknown character fall back to the info label.
 */
@Composable
private fun Char.levelLabel(): String = when (this) {
    'V', 'D' -> stringResource(R.string.logs_level_debug)
    'W' -> stringResource(R.string.logs_level_warning)
    'E' -> stringResource(R.string.logs_level_error)
    'F' -> stringResource(R.string.logs_level_crash)
    else -> stringResource(R.string.logs_level_info)
}

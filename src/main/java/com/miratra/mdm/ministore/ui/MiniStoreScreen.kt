/*
 * The store screen: it collects the view model's UI state, shows each message as a snackbar,
 * refreshes on every resume, and picks one body, which is a locked notice, a wait-for-access
 * notice, the blacklist editor or the store list. The password prompt, the install-source warning
 * and the signature-mismatch dialog are drawn after the Scaffold, so they sit over whichever body
 * is showing. StoreContent and BlacklistContent get the State object itself, not just a snapshot,
 * and pass it on to the chip and sort helpers. Every user action goes back through a view model
 * method, and the screen keeps only the blacklist filter as local state.
 */
package com.miratra.mdm.ministore.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.miratra.mdm.R
import com.miratra.mdm.ministore.data.ManagedInstalledApp
import com.miratra.mdm.ministore.data.PlaySourceState
import com.miratra.mdm.ministore.data.UpdateCandidate
import com.miratra.mdm.ministore.data.UpdateOperationStage
import com.miratra.mdm.ministore.install.UpdateJobProgress
import com.miratra.mdm.ui.components.DialogAction
import com.miratra.mdm.ui.components.ModernDialog
import com.miratra.mdm.ui.components.PasswordPromptDialog
import com.miratra.mdm.ui.theme.BrandTopBar
import com.miratra.mdm.ui.theme.GhostButton
import com.miratra.mdm.ui.theme.IconChip
import com.miratra.mdm.ui.theme.ListRow
import com.miratra.mdm.ui.theme.ModernUi
import com.miratra.mdm.ui.theme.NoticeCard
import com.miratra.mdm.ui.theme.NoticeTone
import com.miratra.mdm.ui.theme.PrimaryButton
import com.miratra.mdm.ui.theme.SecondaryButton
import com.miratra.mdm.ui.theme.SoftCard
import com.miratra.mdm.ui.theme.StatusPill
import com.miratra.mdm.ui.theme.modernTextFieldColors
import com.miratra.mdm.ui.theme.tileAmber
import com.miratra.mdm.ui.theme.tileOrange
import com.miratra.mdm.ui.theme.tileSlate

/**
 * Shorter name for the class whose fixed lambdas serve as the content of several icon buttons,
 * list items and search-field slots below.
 */
private typealias Singletons = `ComposableSingletons$MiniStoreScreenKt`

/**
 * The store: behind the admin password, the managed apps with the updates their sources offer,
 * the self-update row, and the blacklist of apps kept out of updates.
 */
@Composable
fun MiniStoreScreen(
    onBack: () -> Unit,
    onNavigateToPlayLogin: () -> Unit,
    onManageHiddenApps: () -> Unit,
    viewModel: MiniStoreViewModel = hiltViewModel(),
) {
    // collectAsState recomposes the screen on each emission of uiState; ui is the snapshot read
    // for this composition.
    val state = viewModel.uiState.collectAsState()
    val ui = state.value
    val snackbar = remember { SnackbarHostState() }

    // Keyed on the message text, so a new text restarts the effect. showSnackbar suspends until
    // the snackbar goes away, and only then is the message cleared. Because the key passes through
    // null, the same text set again later is shown again.
    LaunchedEffect(ui.message) {
        // With no message, the effect ends without touching the snackbar.
        val message = ui.message ?: return@LaunchedEffect
        snackbar.showSnackbar(message)
        viewModel.clearMessage()
    }
    // Back from the Play sign-in, the store reads the account and its offers again.
    LifecycleResumeEffect(viewModel) {
        viewModel.refresh(syncSystem = true)
        // Nothing was started on resume, so there is nothing to undo on pause or dispose.
        onPauseOrDispose {}
    }

    Scaffold(
        topBar = {
            BrandTopBar(
                title = stringResource(R.string.mini_store_title),
                onBack = onBack,
                subtitle = ui.playAccount?.let { stringResource(R.string.mini_store_play_signed_in_as, it) },
                actions = {
                    if (ui.accessGranted) {
                        // The blacklist toggle and the refresh action exist only once access is
                        // granted.
                        IconButton(onClick = viewModel::toggleBlacklistMode, content = Singletons.`lambda$_1126892141`)
                        // Disabled while loading, so the button cannot stack a second refresh on a
                        // running one.
                        IconButton(
                            onClick = { viewModel.refresh() },
                            enabled = !ui.isLoading,
                            content = Singletons.`lambda$_146141359`,
                        )
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        val listModifier = Modifier.fillMaxSize().padding(padding)
        // Order matters: a locked store shows the lock notice even if access was granted, and
        // blacklist mode is reached only with access.
        when {
            ui.isLocked -> Column(listModifier.padding(ModernUi.screenPadding)) {
                NoticeCard(text = stringResource(R.string.mini_store_locked), tone = NoticeTone.WARNING, icon = Icons.Default.Lock)
            }
            !ui.accessGranted -> Column(listModifier.padding(ModernUi.screenPadding)) {
                NoticeCard(text = stringResource(R.string.mini_store_waiting_for_access), icon = Icons.Default.Security)
            }
            ui.blacklistMode -> BlacklistContent(listModifier, state, viewModel, onManageHiddenApps)
            else -> StoreContent(listModifier, state, viewModel, onNavigateToPlayLogin)
        }
    }

    // Shown whenever a password purpose is pending, over any body, the locked and waiting notices
    // included.
    ui.passwordPurpose?.let { purpose ->
        PasswordPromptDialog(
            errorMessage = ui.passwordError,
            onConfirm = viewModel::submitPassword,
            onDismiss = {
                // Without the entry password there is nothing to show, so the store closes.
                if (purpose == MiniStorePasswordPurpose.ENTRY) onBack() else viewModel.dismissPasswordPrompt()
            },
            enabled = !ui.isVerifyingPassword,
        )
    }
    // The install-source warning offers two ways on: open the app in Play, or update from here
    // anyway; dismissing drops the pending update.
    ui.pendingSensitiveUpdate?.let { pending ->
        ModernDialog(
            onDismissRequest = viewModel::dismissPendingSensitive,
            title = stringResource(R.string.mini_store_install_source_warning_title),
            icon = Icons.Default.Warning,
            iconColor = tileAmber,
            message = stringResource(R.string.mini_store_install_source_warning_message, pending.displayName),
            primaryAction = DialogAction(
                text = stringResource(R.string.mini_store_install_source_open_play),
                onClick = viewModel::openPendingSensitiveInPlay,
            ),
            secondaryAction = DialogAction(
                text = stringResource(R.string.mini_store_install_source_update_anyway),
                onClick = viewModel::updatePendingSensitiveAnyway,
            ),
        )
    }
    // blockedReason wins over canReinstall for the text. With a reason set and canReinstall true,
    // the blocked text is shown while the reinstall button still appears, since the button depends
    // only on canReinstall.
    ui.pendingSignatureMismatch?.let { pending ->
        val message = when {
            pending.blockedReason != null ->
                stringResource(R.string.mini_store_signature_mismatch_message_blocked, pending.displayName, pending.blockedReason)
            !pending.canReinstall -> stringResource(R.string.mini_store_signature_mismatch_message_system, pending.displayName)
            else -> stringResource(R.string.mini_store_signature_mismatch_message, pending.displayName)
        }
        ModernDialog(
            onDismissRequest = viewModel::dismissSignatureMismatch,
            title = stringResource(R.string.mini_store_signature_mismatch_title),
            icon = Icons.Default.Warning,
            iconColor = MaterialTheme.colorScheme.error,
            message = message,
            primaryAction = if (pending.canReinstall) {
                // Reinstall is offered only when canReinstall is true; otherwise the dialog has
                // just the cancel action.
                DialogAction(
                    text = stringResource(R.string.mini_store_signature_mismatch_reinstall),
                    destructive = true,
                    onClick = viewModel::confirmReinstall,
                )
            } else null,
            secondaryAction = DialogAction(
                text = stringResource(R.string.dialog_button_cancel),
                onClick = viewModel::dismissSignatureMismatch,
            ),
        )
    }
}

@Composable
private fun StoreContent(
    modifier: Modifier,
    state: State<MiniStoreUiState>,
    viewModel: MiniStoreViewModel,
    onNavigateToPlayLogin: () -> Unit,
) {
    // One snapshot per composition; the item lambdas below read this snapshot.
    val ui = state.value
    val categories = MiniStoreCategory.entries
    val apps = ui.displayedApps
    LazyColumn(
        modifier = modifier,
        contentPadding = ModernUi.screenPadding,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The summary card always comes first, whatever the loading or Play state.
        item { HeroCard(ui, viewModel) }
        // The banner appears only when Play is configured and either no account is signed in or
        // the last check failed. Signed in with a CHECKED state, there is no banner.
        if (ui.playConfigured && (ui.playAccount == null || ui.playState == PlaySourceState.FAILED)) {
            item { PlayBanner(ui.playState, onNavigateToPlayLogin) }
        }
        val self = ui.selfUpdate
        val selfCandidate = self?.update
        // The self-update row appears only when the app has a self-update with a candidate, set
        // between two fixed items.
        if (self != null && selfCandidate != null) {
            item(content = Singletons.`lambda$1914634782`)
            item { AppCard(self, selfCandidate, ui, viewModel) }
            item(content = Singletons.`lambda$_124253825`)
        }
        item(content = Singletons.`lambda$1745015840`)
        item {
            StoreSearchField(
                query = ui.searchQuery,
                onQueryChange = viewModel::setSearchQuery,
                placeholder = Singletons.`lambda$757340145`,
                leadingIcon = Singletons.`lambda$1480630578`,
                clearIcon = Singletons.`lambda$_1309506352`,
            )
        }
        // The category chips scroll sideways in a nested LazyRow, keyed by the enum's name, so
        // each chip keeps its key across recompositions.
        item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(
                    count = categories.size,
                    key = CategoryKeyAdapter({ category -> category.name }, categories),
                    contentType = CategoryTypeAdapter(CategoryNullKey, categories),
                ) { index -> CategoryChipItem(categories, viewModel, state)(this, index, currentComposer, 0) }
            }
        }
        // The empty message waits for loading to finish, so a list still being filled is not
        // reported empty.
        if (apps.isEmpty() && !ui.isLoading) {
            item(content = Singletons.`lambda$356657830`)
        }
        // Each app card gets the app's own update as its candidate, which may be null.
        appItems(apps) { app -> AppCard(app, app.update, ui, viewModel) }
    }
}

/** The apps as list items keyed by package name. */
private fun LazyListScope.appItems(
    apps: List<ManagedInstalledApp>,
    content: @Composable (ManagedInstalledApp) -> Unit,
) {
    // Lazy list keys must be unique, so two entries with the same package name would fail. Keying
    // by package keeps each row's state with its app when the list reorders.
    items(
        count = apps.size,
        key = AppIndexedKeyAdapter({ _, app -> app.packageName }, apps),
        contentType = AppIndexedTypeAdapter(apps),
    ) { index -> content(apps[index]) }
}

@Composable
private fun HeroCard(ui: MiniStoreUiState, viewModel: MiniStoreViewModel) {
    // Anything queued counts as busy, even when no update is pending.
    val busy = ui.queuedLabels.isNotEmpty()
    // Loading takes priority over the count: while a check runs, the checking text is shown even
    // if updates are already known.
    val text = when {
        ui.isLoading -> stringResource(R.string.mini_store_hero_checking)
        ui.updateCount > 0 -> stringResource(R.string.mini_store_hero_pending, ui.updateCount)
        else -> stringResource(R.string.mini_store_hero_none)
    }
    // There are no action buttons when nothing is pending and nothing is queued. Otherwise "update
    // all" needs a pending update and "cancel all" needs something queued, so both can show at
    // once.
    NoticeCard(
        text = text,
        tone = if (ui.updateCount > 0) NoticeTone.WARNING else NoticeTone.SUCCESS,
        icon = Icons.Default.SystemUpdate,
        actionContent = if (ui.updateCount > 0 || busy) {
            {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (ui.updateCount > 0) {
                        PrimaryButton(text = stringResource(R.string.mini_store_update_all), onClick = viewModel::updateAll)
                    }
                    if (busy) {
                        SecondaryButton(
                            text = stringResource(R.string.mini_store_cancel_all_updates),
                            onClick = viewModel::cancelAllUpdates,
                        )
                    }
                }
            }
        } else null,
    )
}

@Composable
private fun PlayBanner(playState: PlaySourceState?, onNavigateToPlayLogin: () -> Unit) {
    // PlayBanner is called from StoreContent only when there is no account or the last check
    // failed.
    SoftCard(Modifier.fillMaxWidth()) {
        Row(
            Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Orange marks a failed check; any other state, such as signed out, gets slate.
            IconChip(if (playState == PlaySourceState.FAILED) tileOrange else tileSlate, content = Singletons.`lambda$1398053924`)
            Text(
                stringResource(R.string.mini_store_play_banner_title),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium,
            )
            // The button only navigates; the account is read again by the resume refresh once the
            // user comes back.
            GhostButton(text = stringResource(R.string.mini_store_play_banner_button), onClick = onNavigateToPlayLogin)
        }
    }
}

/** One app: installed version, the offered version and its source, and the runner's progress for it. */
@Composable
private fun AppCard(
    app: ManagedInstalledApp,
    candidate: UpdateCandidate?,
    ui: MiniStoreUiState,
    viewModel: MiniStoreViewModel,
) {
    // The first running job for this package, if any; it drives the progress shown below.
    val job = ui.syncJobs.firstOrNull { it.packageName == app.packageName }
    // queuedLabels is looked up by package name.
    val queued = app.packageName in ui.queuedLabels
    val systemBadge = stringResource(R.string.mini_store_system_badge)
    SoftCard(Modifier.fillMaxWidth()) {
        // The installed version is shown by its name, falling back to the number when the name is
        // null.
        ListRow(
            title = app.displayName,
            subtitle = stringResource(R.string.mini_store_installed_version, app.versionName ?: app.versionCode.toString()),
            leadingIcon = Icons.Default.Apps,
            badge = if (app.isSystem) {
                { StatusPill(systemBadge, tileSlate) }
            } else null,
            supportingContent = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The offered version is shown the same way, or a "no update" line when there
                    // is no candidate.
                    when {
                        candidate == null -> Text(
                            stringResource(R.string.mini_store_no_update),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        else -> Text(
                            candidate.versionName ?: candidate.versionCode.toString(),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.primary,
                        )
                    }
                    // The source line shows only with a candidate; sourceLabel maps its source
                    // string to a label.
                    if (candidate != null) {
                        Text(
                            stringResource(sourceLabel(candidate.source)),
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    when {
                        job != null -> JobProgress(job)
                        queued -> Text(stringResource(R.string.mini_store_queued), style = MaterialTheme.typography.labelMedium)
                    }
                }
            },
            trailing = {
                when {
                    queued -> GhostButton(
                        text = stringResource(R.string.mini_store_cancel_update),
                        onClick = { viewModel.cancelUpdate(app.packageName) },
                    )
                    candidate != null -> GhostButton(
                        text = stringResource(R.string.mini_store_update),
                        onClick = { viewModel.update(app) },
                    )
                }
            },
        )
    }
}

@Composable
private fun JobProgress(job: UpdateJobProgress) {
    // An exhaustive when over the enum, so a new stage must be given a label here before this
    // compiles.
    val stage = when (job.stage) {
        UpdateOperationStage.RESOLVING -> R.string.mini_store_stage_resolving
        UpdateOperationStage.DOWNLOADING -> R.string.mini_store_stage_downloading
        UpdateOperationStage.VERIFYING -> R.string.mini_store_stage_verifying
        UpdateOperationStage.WAITING_TO_INSTALL -> R.string.mini_store_stage_waiting_to_install
        UpdateOperationStage.INSTALLING -> R.string.mini_store_stage_installing
    }
    Text(stringResource(stage), style = MaterialTheme.typography.labelMedium)
    // Byte counts stay 0 until a stage knows the size; the bar then runs without a fraction.
    if (job.totalBytes > 0L) {
        LinearProgressIndicator(
            progress = { (job.completedBytes.toFloat() / job.totalBytes).coerceIn(0f, 1f) },
            modifier = Modifier.fillMaxWidth(),
        )
    } else {
        LinearProgressIndicator(Modifier.fillMaxWidth())
    }
}

/**
 * Every source other than Play, unknown strings included, is labelled as the signed catalog.
 */
private fun sourceLabel(source: String): Int = when (source) {
    UpdateCandidate.SOURCE_PLAY -> R.string.mini_store_source_google_play
    else -> R.string.mini_store_source_signed_catalog
}

@Composable
private fun BlacklistContent(
    modifier: Modifier,
    state: State<MiniStoreUiState>,
    viewModel: MiniStoreViewModel,
    onManageHiddenApps: () -> Unit,
) {
    val ui = state.value
    // The filter lives only in this composition and starts at ALL; it resets once the blacklist
    // body leaves the screen. Null is treated like ALL below.
    val filterState: MutableState<BlacklistFilter?> = remember { mutableStateOf(BlacklistFilter.ALL) }
    val filters = BlacklistFilter.entries
    // The counts come from allApps while the rows come from blacklistCandidates, so the chip
    // counts can differ from the rows shown. For 10 apps with 3 blacklisted, excluded is 3 and
    // included is 7.
    val excludedCount = ui.allApps.count { it.packageName in ui.blacklist }
    val includedCount = ui.allApps.size - excludedCount
    // The rows are first narrowed by the chosen filter, then sorted.
    val apps = ui.blacklistCandidates
        .filter { app ->
            when (filterState.value) {
                BlacklistFilter.EXCLUDED -> app.packageName in ui.blacklist
                BlacklistFilter.INCLUDED -> app.packageName !in ui.blacklist
                BlacklistFilter.ALL, null -> true
            }
        }
        .sortedWith(DisplayNameTieBreaker(BlacklistedFirstComparator(state)))
    LazyColumn(
        modifier = modifier,
        contentPadding = ModernUi.screenPadding,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            NoticeCard(
                title = stringResource(R.string.mini_store_blacklist_title),
                text = stringResource(R.string.mini_store_blacklist_hint),
                icon = Icons.Default.Security,
                actionContent = {
                    GhostButton(text = stringResource(R.string.app_selection_title), onClick = onManageHiddenApps)
                },
            )
        }
        item {
            StoreSearchField(
                query = ui.blacklistQuery,
                onQueryChange = viewModel::setBlacklistQuery,
                placeholder = Singletons.`lambda$_1886832445`,
                leadingIcon = Singletons.`lambda$_57626108`,
                clearIcon = Singletons.`lambda$_2021711043`,
            )
        }
        item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(
                    count = filters.size,
                    key = FilterKeyAdapter({ filter -> filter.name }, filters),
                    contentType = FilterTypeAdapter(FilterNullKey, filters),
                ) { index ->
                    FilterChipItem(filters, excludedCount, includedCount, filterState, state)(this, index, currentComposer, 0)
                }
            }
        }
        // Shows the number of blacklisted apps whatever filter or search is active.
        item {
            Text(
                stringResource(R.string.mini_store_blacklist_count, excludedCount),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The "blacklist empty" text is used only under the EXCLUDED filter with nothing
        // blacklisted at all. Any other empty list, for example one emptied by a search, gets the
        // no-matches text.
        if (apps.isEmpty()) {
            val empty = if (filterState.value == BlacklistFilter.EXCLUDED && excludedCount == 0) {
                R.string.mini_store_blacklist_empty
            } else {
                R.string.mini_store_blacklist_no_matches
            }
            item { EmptyStoreMessage(empty, Icons.Default.Apps, MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        // The rows reuse the package-name keys of appItems; each row is told whether its app is
        // blacklisted.
        appItems(apps) { app -> BlacklistRow(app, app.packageName in ui.blacklist, viewModel) }
    }
}

@Composable
private fun BlacklistRow(app: ManagedInstalledApp, blacklisted: Boolean, viewModel: MiniStoreViewModel) {
    SoftCard(Modifier.fillMaxWidth()) {
        ListRow(
            title = app.displayName,
            subtitle = app.packageName,
            leadingIcon = Icons.Default.Apps,
            dimmed = blacklisted,
            trailing = {
                if (blacklisted) {
                    GhostButton(
                        text = stringResource(R.string.mini_store_blacklist_remove),
                        onClick = { viewModel.setBlacklisted(app.packageName, false) },
                    )
                } else {
                    IconButton(
                        onClick = { viewModel.setBlacklisted(app.packageName, true) },
                        content = Singletons.`lambda$_2139949888`,
                    )
                }
            },
        )
    }
}

@Composable
private fun StoreSearchField(
    query: String,
    onQueryChange: (String) -> Unit,
    placeholder: @Composable () -> Unit,
    leadingIcon: @Composable () -> Unit,
    clearIcon: @Composable () -> Unit,
) {
    // The clear icon appears only while there is text, and clearing sends the empty string through
    // the same onQueryChange as typing.
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = Modifier.fillMaxWidth(),
        placeholder = placeholder,
        leadingIcon = leadingIcon,
        trailingIcon = if (query.isNotEmpty()) {
            { IconButton(onClick = { onQueryChange("") }, content = clearIcon) }
        } else null,
        singleLine = true,
        shape = RoundedCornerShape(ModernUi.fieldCorner),
        colors = modernTextFieldColors(),
    )
}

/**
 * Returns a click handler bound to one category, for the chip items to use.
 */
internal fun categoryChipClick(viewModel: MiniStoreViewModel, category: MiniStoreCategory): () -> Unit =
    { viewModel.selectCategory(category) }

/**
 * Chip text is the category label followed by its count in parentheses, such as "label (12)".
 */
@Composable
internal fun CategoryChipLabel(category: MiniStoreCategory, count: Int) {
    val label = when (category) {
        MiniStoreCategory.ALL -> R.string.mini_store_filter_all
        MiniStoreCategory.USER -> R.string.mini_store_filter_user
        MiniStoreCategory.SYSTEM -> R.string.mini_store_filter_system
    }
    Text("${stringResource(label)} ($count)")
}

/**
 * Writing the remembered state recomposes BlacklistContent with the new filter.
 */
internal fun filterChipClick(filter: BlacklistFilter, state: MutableState<BlacklistFilter?>): () -> Unit =
    { state.value = filter }

/**
 * The same label-and-count format as the category chips, for the blacklist filters.
 */
@Composable
internal fun FilterChipLabel(filter: BlacklistFilter, count: Int) {
    val label = when (filter) {
        BlacklistFilter.ALL -> R.string.mini_store_blacklist_filter_all
        BlacklistFilter.EXCLUDED -> R.string.mini_store_blacklist_filter_excluded
        BlacklistFilter.INCLUDED -> R.string.mini_store_blacklist_filter_included
    }
    Text("${stringResource(label)} ($count)")
}

/**
 * A centered icon over a message, used when a list has no rows.
 */
@Composable
internal fun EmptyStoreMessage(messageRes: Int, icon: ImageVector, iconTint: Color) {
    Column(
        Modifier.fillMaxWidth().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(40.dp), tint = iconTint)
        Text(
            stringResource(messageRes),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

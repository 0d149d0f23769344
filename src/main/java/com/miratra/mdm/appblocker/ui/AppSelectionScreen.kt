/*
 * Drives the app-management screen from AppBlockerViewModel: its uiState flow is collected once,
 * and user actions go back as AppBlockerEvent through viewModel.onEvent. AppSelectionScreen picks
 * the locked or unlocked body, shows the password prompt, the add-package, critical-apps and
 * uninstall dialogs, and clears each one-shot message (saved, error, toast) after showing it.
 * AppSelectionContent holds the search, the status chips and the list, whose rows and bottom
 * button follow the status filter and useCheckbox. A resume observer reloads the app data while
 * unlocked and not loading.
 */
package com.miratra.mdm.appblocker.ui

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.miratra.mdm.R
import com.miratra.mdm.appblocker.AppBlockerEvent
import com.miratra.mdm.appblocker.AppBlockerUiState
import com.miratra.mdm.appblocker.AppBlockerViewModel
import com.miratra.mdm.appblocker.AppStatusFilter
import com.miratra.mdm.appblocker.reloadAppData
import com.miratra.mdm.ui.components.DialogAction
import com.miratra.mdm.ui.components.ModernDialog
import com.miratra.mdm.ui.components.PasswordPromptDialog
import com.miratra.mdm.ui.theme.EmptyState
import com.miratra.mdm.ui.theme.ModernUi
import com.miratra.mdm.ui.theme.NoticeCard
import com.miratra.mdm.ui.theme.NoticeTone
import com.miratra.mdm.ui.theme.PrimaryButton
import com.miratra.mdm.ui.theme.SegmentOption
import com.miratra.mdm.ui.theme.SegmentedTabs
import com.miratra.mdm.ui.theme.modernFilterChipColors
import com.miratra.mdm.ui.theme.modernTextFieldColors
import com.miratra.mdm.ui.theme.tileAmber

/**
 * App management behind the admin password: block (hide), suspend and uninstall apps. Opened from
 * the store's updates tab, [onOpenHiddenApps] leads back there; [onNavigateToStore] answers the
 * warning shown when the Play Store itself was to be blocked.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppSelectionScreen(
    onBack: () -> Unit,
    onNavigateToStore: () -> Unit,
    onOpenHiddenApps: (() -> Unit)?,
    viewModel: AppBlockerViewModel = hiltViewModel(),
) {
    // The State object is kept as well as its value, because the list and the top bar actions get
    // uiState and read it themselves.
    val uiState = viewModel.uiState.collectAsState()
    val ui = uiState.value
    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }
    // Local flag for the add-package dialog; it belongs to this composition only and is not part
    // of the view model state.
    val showAddPackageDialog = remember { mutableStateOf(false) }

    // Apps installed, removed or changed elsewhere show up when the screen comes back.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Reads viewModel.uiState.value when the event arrives rather than the captured ui, so it sees
    // the latest flags; nothing reloads while locked or while a load runs. Adding the observer to
    // a resumed lifecycle replays ON_RESUME, so the check also runs once at start.
    DisposableEffect(lifecycle, viewModel) {
        val observer = LifecycleEventObserver { _, event ->
            val state = viewModel.uiState.value
            if (event == Lifecycle.Event.ON_RESUME && state.isUnlocked && !state.isLoading) reloadAppData(viewModel)
        }
        lifecycle.addObserver(observer)
        ObserverDisposable(lifecycle, observer)
    }
    // Keyed on the flag: it runs when showSaved turns true, and the run for false returns at once.
    // The clear is sent only after the snackbar has finished.
    LaunchedEffect(ui.showSaved) {
        if (!ui.showSaved) return@LaunchedEffect
        showSavedSnackbar(snackbarHostState)
        viewModel.onEvent(AppBlockerEvent.OnClearMessage)
    }
    // Keyed on the error text, so an equal error that is still in the state is not shown twice; it
    // is cleared after its snackbar finishes.
    LaunchedEffect(ui.errorMessage) {
        val error = ui.errorMessage ?: return@LaunchedEffect
        ShowErrorSnackbar(snackbarHostState, error)(this)
        viewModel.onEvent(AppBlockerEvent.OnClearMessage)
    }
    // Toast.show returns at once, so unlike the snackbars the message is cleared right after the
    // toast is queued.
    LaunchedEffect(ui.toastMessage) {
        val message = ui.toastMessage ?: return@LaunchedEffect
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        viewModel.onEvent(AppBlockerEvent.OnClearMessage)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.app_selection_title)) },
                navigationIcon = { AppSelectionNavigationIcon(onBack)(currentComposer, 0) },
                actions = {
                    if (ui.isUnlocked) TopAppBarActions(showAddPackageDialog, uiState, viewModel)(this, currentComposer, 0)
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        val modifier = Modifier.fillMaxSize().padding(padding)
        // isLocked is tested first, so it wins if both flags are set; with neither set, no branch
        // matches and the body stays empty.
        when {
            ui.isLocked -> Column(modifier.padding(ModernUi.screenPadding)) {
                NoticeCard(
                    text = stringResource(R.string.app_center_protection_locked_permanently),
                    tone = NoticeTone.WARNING,
                    icon = Icons.Default.Lock,
                )
            }
            ui.isUnlocked -> AppSelectionContent(modifier, uiState, viewModel, onOpenHiddenApps)
        }
    }

    // The prompt is disabled while isAuthenticating, so a password cannot be submitted again while
    // one is being checked.
    if (ui.showPasswordPrompt) {
        PasswordPromptDialog(
            errorMessage = ui.passwordError,
            onConfirm = { viewModel.onEvent(AppBlockerEvent.OnSubmitPassword(it)) },
            onDismiss = {
                // Without the password there is nothing to show, so the screen closes.
                viewModel.onEvent(AppBlockerEvent.OnDismissPasswordPrompt)
                onBack()
            },
            enabled = !ui.isAuthenticating,
        )
    }
    // The dialog stays composed while the local flag is true; add and cancel both set it back to
    // false.
    if (showAddPackageDialog.value) AddPackageDialog(showAddPackageDialog, viewModel)
    if (ui.criticalAccessActive) CriticalAppsDialog(ui, viewModel, onNavigateToStore)
    // The uninstall confirmation shows while an app is pending; a tap outside or back sends
    // OnCancelUninstall, like the cancel button.
    ui.pendingUninstall?.let { app ->
        ModernDialog(
            onDismissRequest = { viewModel.onEvent(AppBlockerEvent.OnCancelUninstall) },
            title = stringResource(R.string.app_center_uninstall_title),
            icon = Icons.Default.Delete,
            iconColor = MaterialTheme.colorScheme.error,
            message = stringResource(R.string.app_center_uninstall_message),
            primaryAction = DialogAction(
                text = stringResource(R.string.app_center_action_uninstall),
                destructive = true,
                onClick = { viewModel.onEvent(AppBlockerEvent.OnConfirmUninstall) },
            ),
            secondaryAction = DialogAction(
                text = stringResource(R.string.dialog_button_cancel),
                onClick = { viewModel.onEvent(AppBlockerEvent.OnCancelUninstall) },
            ),
        ) {
            Text(app.appName, style = MaterialTheme.typography.titleSmall)
            // The extra warning appears only for apps flagged as internal components.
            if (app.isInternalComponent) {
                Text(
                    stringResource(R.string.app_center_uninstall_internal_warning),
                    color = MaterialTheme.colorScheme.error,
                )
            }
        }
    }
}

/**
 * The unlocked body: optional tabs, search, status chips, a progress bar, the app list and a
 * bottom button whose presence follows the same filter cases as the list.
 */
@Composable
private fun AppSelectionContent(
    modifier: Modifier,
    uiState: State<AppBlockerUiState>,
    viewModel: AppBlockerViewModel,
    onOpenHiddenApps: (() -> Unit)?,
) {
    val ui = uiState.value
    val apps = ui.displayedAppsForSelection
    Column(modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The tabs appear only when a hidden-apps destination was passed. This screen is always
        // tab 0; choosing tab 1 calls onOpenHiddenApps, and tapping tab 0 does nothing.
        if (onOpenHiddenApps != null) {
            SegmentedTabs(
                options = listOf(
                    SegmentOption(stringResource(R.string.app_center_tab_protection)),
                    SegmentOption(stringResource(R.string.app_center_tab_updates)),
                ),
                selectedIndex = 0,
                onSelect = { if (it == 1) onOpenHiddenApps() },
                modifier = Modifier.padding(top = 8.dp),
            )
        }
        OutlinedTextField(
            value = ui.searchQuery,
            onValueChange = SearchQueryChangeHandler(viewModel),
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.app_selection_label_search)) },
            placeholder = { Text(stringResource(R.string.app_selection_search_hint)) },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true,
            colors = modernTextFieldColors(),
        )
        // Each chip sends its filter; the one that matches ui.statusFilter is drawn selected.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            StatusChip(ui, AppStatusFilter.ALL, R.string.app_center_filter_all, viewModel)
            StatusChip(ui, AppStatusFilter.BLOCKED, R.string.app_center_filter_blocked, viewModel)
            StatusChip(ui, AppStatusFilter.SUSPENDED, R.string.app_center_filter_suspended, viewModel)
        }
        if (ui.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
        // The empty state is held back while loading, so a load in progress shows only the bar,
        // not an empty message.
        if (apps.isEmpty() && !ui.isLoading) EmptyState(title = stringResource(R.string.app_center_empty))
        LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
            // Three list modes: BLOCKED always uses the blocked list; ALL with useCheckbox uses
            // the checkbox rows; any other filter, or ALL without checkboxes, uses plain rows
            // keyed by package name.
            when {
                ui.statusFilter == AppStatusFilter.BLOCKED -> BlockedAppsListContent(apps, uiState, viewModel)(this)
                ui.useCheckbox && ui.statusFilter == AppStatusFilter.ALL -> AppSelectionItems(uiState, viewModel)(this)
                else -> items(
                    count = apps.size,
                    key = ItemKeyLookup(PackageNameSelector, apps),
                    contentType = ItemContentTypeLookup(ItemDefaultContentType, apps),
                ) { index -> with(AppSelectionItemContent(apps, viewModel)) { invoke(index) } }
            }
        }
        when {
            // Release is enabled only when at least one app is picked in selectionForUnblock.
            ui.statusFilter == AppStatusFilter.BLOCKED -> PrimaryButton(
                text = stringResource(R.string.app_center_release_block),
                onClick = UnblockSelectedAction(viewModel),
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                enabled = ui.selectionForUnblock.isNotEmpty(),
            )
            // Save shows only in checkbox mode under ALL, the same case as the checkbox list;
            // other modes have no bottom button.
            ui.useCheckbox && ui.statusFilter == AppStatusFilter.ALL -> PrimaryButton(
                text = stringResource(R.string.action_save),
                onClick = SaveRequestAction(viewModel),
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                isLoading = ui.isSaving,
            )
        }
    }
}

@Composable
private fun StatusChip(ui: AppBlockerUiState, filter: AppStatusFilter, label: Int, viewModel: AppBlockerViewModel) {
    FilterChip(
        selected = ui.statusFilter == filter,
        onClick = { viewModel.onEvent(AppBlockerEvent.OnStatusFilterChanged(filter)) },
        label = { Text(stringResource(label)) },
        colors = modernFilterChipColors(),
    )
}

@Composable
private fun AddPackageDialog(showAddPackageDialog: MutableState<Boolean>, viewModel: AppBlockerViewModel) {
    // The typed text survives recomposition but is dropped when the dialog leaves composition, so
    // each opening starts empty.
    val text = remember { mutableStateOf("") }
    val close = { setShowAddPackageDialog(showAddPackageDialog, false) }
    // Add stays disabled for blank text. Confirming sends the package, then a save request right
    // away, so the manual package is saved in the same step, and then closes the dialog.
    ModernDialog(
        onDismissRequest = close,
        title = stringResource(R.string.app_selection_add_manual_package),
        primaryAction = DialogAction(
            text = stringResource(R.string.action_add),
            enabled = text.value.isNotBlank(),
            onClick = ConfirmPackageAction(
                onConfirm = { packageName ->
                    viewModel.onEvent(AppBlockerEvent.OnAddPackageManually(packageName))
                    viewModel.onEvent(AppBlockerEvent.OnSaveRequest)
                    close()
                },
                text = text,
            ),
        ),
        secondaryAction = DialogAction(text = stringResource(R.string.dialog_button_cancel), onClick = close),
    ) {
        OutlinedTextField(
            value = text.value,
            onValueChange = PackageTextChangeHandler(text),
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.app_selection_desc_add_manual)) },
            singleLine = true,
            colors = modernTextFieldColors(),
        )
    }
}

/**
 * Lists the critical packages the last save refused. When the Play Store is among them, the store's
 * own warning leads to the store, where the Play Store is blocked.
 */
@Composable
private fun CriticalAppsDialog(ui: AppBlockerUiState, viewModel: AppBlockerViewModel, onNavigateToStore: () -> Unit) {
    // Dismissing clears the warning in the view model; the dialog is shown only while
    // criticalAccessActive is set.
    val dismiss = { viewModel.onEvent(AppBlockerEvent.OnDismissCriticalAppsWarning) }
    // True when a refused package is the Play Store; this switches the title, message and hint and
    // adds the store action.
    val playStore = ui.criticalApps.any { it.packageName == PLAY_STORE_PACKAGE }
    ModernDialog(
        onDismissRequest = dismiss,
        title = stringResource(
            if (playStore) R.string.app_selection_warning_store_title else R.string.app_selection_warning_critical_title
        ),
        icon = Icons.Default.Warning,
        iconColor = tileAmber,
        message = stringResource(
            if (playStore) R.string.app_selection_warning_store_message else R.string.app_selection_warning_critical_message
        ),
        primaryAction = if (playStore) {
            // Dismisses first, then navigates, so the warning is cleared before the store opens.
            DialogAction(
                text = stringResource(R.string.mini_store_title),
                onClick = {
                    dismiss()
                    onNavigateToStore()
                },
            )
        } else null,
        secondaryAction = DialogAction(text = stringResource(R.string.dialog_button_cancel), onClick = dismiss),
    ) {
        Text(stringResource(R.string.app_selection_warning_critical_list_label), style = MaterialTheme.typography.labelLarge)
        // One bullet line per refused app, by display name.
        ui.criticalApps.forEach { Text("• " + it.appName) }
        Text(
            stringResource(
                if (playStore) R.string.app_selection_warning_store_hint else R.string.app_selection_warning_critical_coming_soon
            ),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Package name of the Google Play Store app, compared against each refused package.
 */
private const val PLAY_STORE_PACKAGE = "com.android.vending"

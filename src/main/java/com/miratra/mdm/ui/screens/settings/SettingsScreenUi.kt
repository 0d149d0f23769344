/*
 * Builds the settings hub on SettingsViewModel. It turns uiState into groups with
 * buildSettingsGroups, then shows a two-column grid of group tiles or a list of rows, depending on
 * the search query and the open group. Row taps go through a SettingsRowActions bundle that either
 * calls the view model or sets a local dialog key; that key picks one dialog at the end of
 * SettingsScreen. System screens such as the VPN permission, the call screening role, file pickers
 * and sharing are started from effects or launchers, each after expectSystemHandoff, and their
 * results come back as view model events or calls. Removal, payment and device admin dialogs are
 * driven only by view model state in RemovalDialogs.
 */
package com.miratra.mdm.ui.screens.settings

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.miratra.mdm.R
import com.miratra.mdm.data.repository.LockExemption
import com.miratra.mdm.features.watermark.WatermarkPosition
import com.miratra.mdm.features.watermark.WatermarkSize
import com.miratra.mdm.features.watermark.WatermarkStrength
import com.miratra.mdm.features.watermark.WatermarkStyle
import com.miratra.mdm.removal.RemovalAction
import com.miratra.mdm.removal.RemovalPaymentSession
import com.miratra.mdm.settingsfeatures.api.NavigationalSetting
import com.miratra.mdm.settingsfeatures.impl.ExportSettingsAction
import com.miratra.mdm.settingsfeatures.impl.ImportPresetAction
import com.miratra.mdm.settingsfeatures.impl.InstallApkFromFileAction
import com.miratra.mdm.settingsfeatures.impl.LockSettingsAction
import com.miratra.mdm.settingsfeatures.impl.RemovalOptionsAction
import com.miratra.mdm.settingsfeatures.impl.UpdateChannelAction
import com.miratra.mdm.settingsfeatures.impl.WatermarkAction
import com.miratra.mdm.ui.components.DialogAction
import com.miratra.mdm.ui.components.ModernDialog
import com.miratra.mdm.ui.components.PasswordPromptDialog
import com.miratra.mdm.ui.screens.updatesettings.UpdateSettingsViewModel
import com.miratra.mdm.ui.theme.ListRow
import com.miratra.mdm.utils.locale.AppLanguage

/** The settings hub: group tiles, a group's rows, search, favourites and the dialogs its actions open. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onNavigate: (String) -> Unit,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    // collectAsState keeps collecting for as long as the screen is in composition, whatever the
    // lifecycle state.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }
    // null means the hub grid is shown. Any other value is a group key, which may also be the
    // FAVORITES or ACTIVE key. rememberSaveable keeps it across configuration changes.
    var openGroup by rememberSaveable { mutableStateOf<String?>(null) }
    // Holds one of the DIALOG_ keys or null, so at most one of these local dialogs is open. The
    // key survives recreation, but the dialogs keep their inner state with plain remember. After a
    // rotation, for example, the watermark dialog starts again from the view model's values.
    var dialog by rememberSaveable { mutableStateOf<String?>(null) }
    // Both sessions use plain remember and are lost on a configuration change. paymentSession
    // decides whether RemovalPaymentWebView is shown, and both holders are passed to
    // handleRemovalPaymentSession.
    val paymentSession = remember { mutableStateOf<RemovalPaymentSession?>(null) }
    val paymentHandoff = remember { mutableStateOf<RemovalPaymentSession?>(null) }

    // Only RESULT_OK maps to true; a cancel or any other result code reports false.
    val vpnLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        viewModel.onEvent(SettingsEvent.OnVpnPermissionResult(it.resultCode == Activity.RESULT_OK))
    }
    val roleLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        viewModel.onEvent(SettingsEvent.OnCallScreeningRoleResult(it.resultCode == Activity.RESULT_OK))
    }
    // OpenDocument yields null when the user backs out of the picker, so the view model only ever
    // receives a real Uri.
    val presetLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let(viewModel::onPresetSelected)
    }
    val apkLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let(viewModel::onApkSelected)
    }

    // This effect is restarted each time the snackbar message changes.
    LaunchedEffect(uiState.snackbarMessage) { observeSnackbarMessage(uiState, snackbarHostState, viewModel) }
    // Keyed on the view model, so the side effect collection starts once and later state changes
    // do not restart it. Each effect goes to a new SettingsSideEffectHandler built around onBack.
    LaunchedEffect(viewModel) { viewModel.sideEffect.collect { SettingsSideEffectHandler(onBack)(it) } }
    // A LaunchedEffect(Unit) inside the if runs once when the flag turns true and is cancelled
    // when the flag turns false. It runs again only after the flag goes false and then true again.
    // expectSystemHandoff is always called before the system screen opens.
    if (uiState.isVpnPermissionRequested) {
        LaunchedEffect(Unit) {
            viewModel.expectSystemHandoff()
            SettingsVpnPermissionCheck(context, vpnLauncher, viewModel)(Unit)
        }
    }
    if (uiState.isCallScreeningRoleRequested) {
        LaunchedEffect(Unit) {
            viewModel.expectSystemHandoff()
            requestCallScreeningRole(context, roleLauncher, viewModel)
        }
    }
    // Keyed on the file, so each newly exported file is shared once. onExportShared is called only
    // after shareExportedFile returns.
    uiState.exportedFile?.let { file ->
        LaunchedEffect(file) {
            viewModel.expectSystemHandoff()
            shareExportedFile(file, context)
            viewModel.onExportShared()
        }
    }
    // Keyed on the session, so each new payment session is handled once and a repeated
    // recomposition does not restart the handling.
    uiState.removalPaymentDialog.paymentSession?.let { session ->
        LaunchedEffect(session) { handleRemovalPaymentSession(session, context, paymentHandoff, paymentSession) }
    }

    // The bundle is rebuilt on every composition. Both unsupported callbacks ignore their argument
    // and open the same generic dialog. The preset picker calls expectSystemHandoff before
    // launching, as the other system launches do.
    val actions = SettingsRowActions(
        onNavigate = onNavigate,
        onToggleSetting = { id, enabled -> viewModel.toggleSetting(id, enabled) },
        onToggleProtection = { id, enabled -> viewModel.onEvent(SettingsEvent.OnToggleFeature(id, enabled)) },
        onFavorite = viewModel::toggleFavorite,
        onUnsupportedProtection = { dialog = DIALOG_UNSUPPORTED },
        onUnsupportedSetting = { dialog = DIALOG_UNSUPPORTED },
        onLockSettings = { dialog = DIALOG_LOCK },
        onRemovalOptions = { viewModel.onEvent(SettingsEvent.OnRemoveProtectionRequest) },
        onUpdateChannel = { dialog = DIALOG_UPDATE_CHANNEL },
        onExportSettings = viewModel::exportSettings,
        onImportPreset = {
            viewModel.expectSystemHandoff()
            launchPresetPicker(presetLauncher)
        },
        onInstallApkFromFile = { dialog = DIALOG_INSTALL_APK },
        onWatermark = { dialog = DIALOG_WATERMARK },
    )
    // Recomputed only when uiState no longer equals its previous value, so taps that do not change
    // the state keep the same groups.
    val groups = remember(uiState) { buildSettingsGroups(uiState) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.settings_title)) },
                navigationIcon = {
                    IconButton(onClick = { if (openGroup != null) openGroup = null else onBack() }) {
                        // The back arrow first leaves an open group and returns to the hub grid;
                        // only from the grid does it call onBack.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.action_back))
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            if (uiState.hasUnsavedChanges) {
                // The save button appears only while hasUnsavedChanges is true, and its click goes
                // through SaveClickAction.
                ExtendedFloatingActionButton(
                    onClick = SaveClickAction(viewModel),
                    icon = `ComposableSingletons$SettingsScreenKt`.`lambda$-323719806`,
                    text = { Text(stringResource(R.string.settings_button_save)) },
                )
            }
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // The clear button appears only while the query has text, and tapping it sets the
            // query to an empty string.
            OutlinedTextField(
                value = uiState.searchQuery,
                onValueChange = viewModel::setSearchQuery,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                placeholder = `ComposableSingletons$SettingsScreenKt`.`lambda$-1687894901`,
                leadingIcon = `ComposableSingletons$SettingsScreenKt`.`lambda$-2082298740`,
                trailingIcon = if (uiState.searchQuery.isEmpty()) null else {
                    { IconButton(onClick = { viewModel.setSearchQuery("") }, content = `ComposableSingletons$SettingsScreenKt`.`lambda$487704197`) }
                },
                singleLine = true,
            )
            // The flattened list backs both the search and the two virtual tiles, so searching
            // covers every group at once.
            val allEntries = groups.flatMap { it.entries }
            // Trimming makes a query of only spaces count as empty. "  " becomes "", so the grid
            // or open group stays in view and no search runs.
            val query = uiState.searchQuery.trim()
            // The branches are checked in order, so a search beats an open group. With a group
            // open and the query "vpn", matches come from every group. Matching is
            // case-insensitive against the localised title and description. A null result means
            // the hub grid is shown.
            val shown = when {
                query.isNotEmpty() -> allEntries.filter {
                    context.getString(it.titleRes).contains(query, ignoreCase = true) ||
                        context.getString(it.descriptionRes).contains(query, ignoreCase = true)
                }
                // FAVORITES lists the entries whose key is in the favourites set. ACTIVE lists
                // only toggles that are on, so actions and navigation rows never appear there.
                openGroup == SettingsGroupKeys.FAVORITES -> allEntries.filter { it.favoriteKey in uiState.favorites }
                openGroup == SettingsGroupKeys.ACTIVE -> allEntries.filter { it.isToggle && it.isActive }
                // An unknown group key gives an empty list, so an empty page is shown instead of
                // falling back to the grid.
                openGroup != null -> groups.firstOrNull { it.key == openGroup }?.entries.orEmpty()
                else -> null
            }
            if (shown == null) {
                // The two virtual tiles are placed before the real groups, so the grid order is
                // favourites, active, then groups in the order buildSettingsGroups returns them.
                val tiles = listOf(
                    virtualSettingsGroup(SettingsGroupKeys.FAVORITES, allEntries.filter { it.favoriteKey in uiState.favorites }),
                    virtualSettingsGroup(SettingsGroupKeys.ACTIVE, allEntries.filter { it.isToggle && it.isActive }),
                ) + groups
                // A tile tap stores that tile's key in openGroup, and the next pass switches from
                // the grid to that group's rows.
                val tile = SettingsHubItemContent(tiles) { openGroup = it }
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    contentPadding = PaddingValues(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Keys must be unique across all tiles, virtual ones included, because a lazy
                    // grid throws on a duplicate key.
                    items(tiles.size, key = { tiles[it].key }) { index -> tile(this, index, currentComposer, 0) }
                }
            } else {
                // The 88 dp bottom padding leaves space under the last row for the floating save
                // button.
                LazyColumn(contentPadding = PaddingValues(bottom = 88.dp)) {
                    // favoriteKey doubles as the item key, so it must be unique within the shown
                    // list.
                    items(shown, key = { it.favoriteKey }) { entry ->
                        SettingsEntryRow(entry, entry.favoriteKey in uiState.favorites, uiState.isSettingsLocked, actions)
                    }
                }
            }
        }
    }

    // The prompt is shown only while state asks for it. Confirming and dismissing are both sent as
    // events, so the view model decides when it closes.
    if (uiState.isPasswordPromptVisible) {
        PasswordPromptDialog(
            errorMessage = uiState.passwordError,
            onConfirm = { viewModel.onEvent(SettingsEvent.OnPasswordEntered(it)) },
            onDismiss = { viewModel.onEvent(SettingsEvent.OnDismissPasswordPrompt) },
        )
    }
    // Dismissing and cancelling both call dismissPreset; only the confirm button applies the
    // preset.
    uiState.presetConfirmation?.let { confirmation ->
        ModernDialog(
            onDismissRequest = viewModel::dismissPreset,
            title = stringResource(R.string.settings_preset_confirm_title),
            message = confirmation.message,
            primaryAction = DialogAction(stringResource(R.string.settings_preset_confirm_button), onClick = viewModel::confirmPreset),
            secondaryAction = DialogAction(stringResource(R.string.dialog_button_cancel), onClick = viewModel::dismissPreset),
        )
    }
    if (uiState.errorDialog.isVisible) {
        ModernDialog(
            onDismissRequest = viewModel::dismissErrorDialog,
            title = uiState.errorDialog.title,
            message = uiState.errorDialog.message,
            primaryAction = DialogAction(stringResource(R.string.dialog_button_close), onClick = viewModel::dismissErrorDialog),
        )
    }
    // These dialogs are driven only by uiState and sit on top of whatever list or grid is shown.
    RemovalDialogs(uiState, viewModel)
    // The payment web view stays on screen while paymentSession holds a session, and closing it
    // clears the holder.
    paymentSession.value?.let { session ->
        RemovalPaymentWebView(session = session, onClose = { paymentSession.value = null })
    }

    // One shared closer for every local dialog: clearing the key takes the dialog out of
    // composition.
    val closeDialog = { dialog = null }
    when (dialog) {
        // The key is cleared before lockSettings runs, so the dialog closes in the same pass that
        // hands over the chosen exemptions.
        DIALOG_LOCK -> LockSettingsDialog(onDismiss = closeDialog) { exempt ->
            dialog = null
            viewModel.lockSettings(exempt)
        }
        // The watermark and update channel dialogs save through their own view model calls and
        // then close themselves with the same closer.
        DIALOG_WATERMARK -> WatermarkDialog(viewModel, closeDialog)
        DIALOG_UPDATE_CHANNEL -> UpdateChannelDialog(closeDialog)
        // All unsupported rows share this one generic message; which row was tapped is not shown.
        DIALOG_UNSUPPORTED -> ModernDialog(
            onDismissRequest = closeDialog,
            title = stringResource(R.string.dialog_title_unsupported_feature),
            message = stringResource(R.string.dialog_description_unsupported_feature),
            primaryAction = DialogAction(stringResource(R.string.dialog_button_close), onClick = closeDialog),
        )
        // Confirm clears the dialog key, calls expectSystemHandoff, then opens the file picker.
        // Only the picker's chosen Uri reaches onApkSelected.
        DIALOG_INSTALL_APK -> ModernDialog(
            onDismissRequest = closeDialog,
            title = stringResource(R.string.settings_install_apk_dialog_title),
            message = stringResource(R.string.settings_install_apk_dialog_message),
            primaryAction = DialogAction(stringResource(R.string.settings_install_apk_dialog_confirm)) {
                dialog = null
                viewModel.expectSystemHandoff()
                launchApkPicker(apkLauncher)
            },
            secondaryAction = DialogAction(stringResource(R.string.dialog_button_cancel), onClick = closeDialog),
            content = `ComposableSingletons$SettingsScreenKt`.`lambda$2100631327`,
        )
    }
}

/**
 * One row: a switch for toggles and protections, a click for navigations and actions. Once the
 * settings are locked, only the navigations stay open (the locked areas close themselves).
 */
@Composable
private fun SettingsEntryRow(entry: SettingsListEntry, isFavorite: Boolean, isLocked: Boolean, actions: SettingsRowActions) {
    // When locked, only modular entries whose feature is a NavigationalSetting stay open. A locked
    // protection row is closed, while a locked navigation row still opens. The favourite star
    // below is never gated by this.
    val isClosed = isLocked && !(entry is SettingsListEntry.Modular && entry.model.feature is NavigationalSetting)
    // A protection click flips the current state through onToggleProtection, or reports
    // unsupported when the device cannot run it.
    val onClick: () -> Unit = when (entry) {
        is SettingsListEntry.Protection -> {
            { if (entry.isSupported) actions.onToggleProtection(entry.toggle.feature.id, !entry.isActive) else actions.onUnsupportedProtection(entry.toggle) }
        }
        is SettingsListEntry.Modular -> {
            val feature = entry.model.feature
            {
                // The branches are checked in order: unsupported comes first, then any toggle,
                // then navigation, then each known action object by equality. A feature that
                // matches no branch makes the click do nothing.
                when {
                    !entry.isSupported -> actions.onUnsupportedSetting(entry.model)
                    entry.isToggle -> actions.onToggleSetting(feature.id, !entry.isActive)
                    feature is NavigationalSetting -> actions.onNavigate(feature.route)
                    feature == LockSettingsAction -> actions.onLockSettings()
                    feature == RemovalOptionsAction -> actions.onRemovalOptions()
                    feature == UpdateChannelAction -> actions.onUpdateChannel()
                    feature == ExportSettingsAction -> actions.onExportSettings()
                    feature == ImportPresetAction -> actions.onImportPreset()
                    feature == InstallApkFromFileAction -> actions.onInstallApkFromFile()
                    feature == WatermarkAction -> actions.onWatermark()
                }
            }
        }
    }
    // An iconRes of 0 means no icon. A closed row gets a null click and is dimmed like an
    // unsupported one.
    ListRow(
        title = stringResource(entry.titleRes),
        subtitle = stringResource(entry.descriptionRes),
        painter = if (entry.iconRes != 0) painterResource(entry.iconRes) else null,
        accentColor = if (entry.isDestructive) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
        onClick = if (isClosed) null else onClick,
        dimmed = !entry.isSupported || isClosed,
        trailing = {
            IconButton(onClick = { actions.onFavorite(entry.favoriteKey) }) {
                // The star flips favourite membership through onFavorite, and its description says
                // what tapping will do.
                Icon(
                    if (isFavorite) Icons.Filled.Star else Icons.Filled.StarBorder,
                    stringResource(if (isFavorite) R.string.settings_remove_favorite else R.string.settings_add_favorite),
                )
            }
            if (entry.isToggle) Switch(checked = entry.isActive, onCheckedChange = { onClick() }, enabled = entry.isSupported && !isClosed)
        },
    )
}

@Composable
private fun LockSettingsDialog(onDismiss: () -> Unit, onConfirm: (Set<LockExemption>) -> Unit) {
    // Starts from the areas marked openByDefault. Because the state uses remember, the choice
    // resets each time the dialog opens.
    var exempt by remember { mutableStateOf(LOCK_AREAS.filter { it.exemption.openByDefault }.map { it.exemption }.toSet()) }
    ModernDialog(
        onDismissRequest = onDismiss,
        title = stringResource(R.string.settings_lock_dialog_title),
        message = stringResource(R.string.settings_lock_dialog_message),
        primaryAction = DialogAction(stringResource(R.string.dialog_button_confirm), destructive = true) { onConfirm(exempt) },
        secondaryAction = DialogAction(stringResource(R.string.dialog_button_cancel), onClick = onDismiss),
    ) {
        Text(stringResource(R.string.settings_lock_areas_caption), style = MaterialTheme.typography.labelLarge)
        DialogOptionsContainer {
            LOCK_AREAS.forEach { area ->
                Row(
                    Modifier.fillMaxWidth().clickable {
                        // Each tap toggles the area's membership, so tapping twice restores the
                        // original set.
                        exempt = if (area.exemption in exempt) exempt - area.exemption else exempt + area.exemption
                    }.padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(area.icon, null)
                    Text(stringResource(area.labelRes), Modifier.weight(1f).padding(horizontal = 12.dp))
                    // With onCheckedChange set to null, the checkbox only displays the state and
                    // the whole row handles the tap.
                    Checkbox(checked = area.exemption in exempt, onCheckedChange = null)
                }
            }
        }
    }
}

@Composable
private fun <T : Enum<T>> ChoiceRow(label: Int, values: Map<T, Int>, selected: T, onSelect: (T) -> Unit) {
    Text(stringResource(label), style = MaterialTheme.typography.labelLarge)
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        values.forEach { (value, labelRes) ->
            FilterChip(selected = value == selected, onClick = { onSelect(value) }, label = { Text(stringResource(labelRes)) })
        }
    }
}

@Composable
private fun WatermarkDialog(viewModel: SettingsViewModel, onDismiss: () -> Unit) {
    // The dialog copies the current config once. Edits stay local, and the view model gets them
    // only when saveWatermark is called on save; cancel discards them.
    var config by remember { mutableStateOf(viewModel.watermarkConfig()) }
    ModernDialog(
        onDismissRequest = onDismiss,
        title = stringResource(R.string.watermark_style_setting_title),
        message = stringResource(R.string.watermark_dialog_message),
        primaryAction = DialogAction(stringResource(R.string.action_save)) {
            viewModel.saveWatermark(config)
            onDismiss()
        },
        secondaryAction = DialogAction(stringResource(R.string.dialog_button_cancel), onClick = onDismiss),
    ) {
        // The hint appears when the watermark is off; none of the controls in this dialog change
        // enabled.
        if (!config.enabled) Text(stringResource(R.string.watermark_dialog_off_hint), style = MaterialTheme.typography.bodySmall)
        OutlinedTextField(
            value = config.text,
            onValueChange = { config = config.copy(text = it.take(40)) },
            label = { Text(stringResource(R.string.watermark_dialog_text_label)) },
            singleLine = true,
        )
        ChoiceRow(
            R.string.watermark_dialog_style_label,
            mapOf(WatermarkStyle.BADGE to R.string.watermark_style_badge, WatermarkStyle.TILED to R.string.watermark_style_tiled, WatermarkStyle.STAMP to R.string.watermark_style_stamp),
            config.style,
        ) { config = config.copy(style = it) }
        ChoiceRow(
            R.string.watermark_dialog_strength_label,
            mapOf(WatermarkStrength.LIGHT to R.string.watermark_strength_light, WatermarkStrength.MEDIUM to R.string.watermark_strength_medium, WatermarkStrength.STRONG to R.string.watermark_strength_strong),
            config.strength,
        ) { config = config.copy(strength = it) }
        ChoiceRow(
            R.string.watermark_dialog_position_label,
            mapOf(
                WatermarkPosition.TOP_LEFT to R.string.watermark_position_top_left, WatermarkPosition.TOP_RIGHT to R.string.watermark_position_top_right,
                WatermarkPosition.CENTER to R.string.watermark_position_center, WatermarkPosition.BOTTOM_LEFT to R.string.watermark_position_bottom_left,
                WatermarkPosition.BOTTOM_RIGHT to R.string.watermark_position_bottom_right,
            ),
            config.position,
        ) { config = config.copy(position = it) }
        ChoiceRow(
            R.string.watermark_dialog_size_label,
            mapOf(WatermarkSize.SMALL to R.string.watermark_size_small, WatermarkSize.MEDIUM to R.string.watermark_size_medium, WatermarkSize.LARGE to R.string.watermark_size_large),
            config.size,
        ) { config = config.copy(size = it) }
    }
}

@Composable
private fun UpdateChannelDialog(onDismiss: () -> Unit, viewModel: UpdateSettingsViewModel = hiltViewModel()) {
    // The cast gives null when the context is not an Activity, and that null is passed on to
    // LanguageChangeCollector.
    val activity = LocalContext.current as? Activity
    // Keyed on the view model, so the side effect collection runs once for as long as the dialog
    // is shown.
    LaunchedEffect(viewModel) { viewModel.sideEffects.collect(LanguageChangeCollector(activity)) }
    // Both choices are read once when the dialog opens and stay local until save.
    var prebuild by remember { mutableStateOf(viewModel.isPrebuildChannel()) }
    var language by remember { mutableStateOf(viewModel.currentLanguage()) }
    ModernDialog(
        onDismissRequest = onDismiss,
        title = stringResource(R.string.update_channel_button),
        message = stringResource(R.string.update_channel_explanation_message),
        primaryAction = DialogAction(stringResource(R.string.action_save)) {
            // Order on save: the channel is stored, the dialog closes, and only then is the
            // language set.
            viewModel.setPrebuildChannel(prebuild)
            onDismiss()
            viewModel.setLanguage(language)
        },
        secondaryAction = DialogAction(stringResource(R.string.dialog_button_cancel), onClick = onDismiss),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            FilterChip(selected = !prebuild, onClick = { prebuild = false }, label = { Text(stringResource(R.string.update_channel_stable)) })
            FilterChip(selected = prebuild, onClick = { prebuild = true }, label = { Text(stringResource(R.string.update_channel_prebuild)) })
        }
        ChoiceRow(
            R.string.settings_language_title,
            mapOf(AppLanguage.HEBREW to R.string.settings_language_hebrew, AppLanguage.ENGLISH to R.string.settings_language_english),
            language,
        ) { language = it }
        Text(stringResource(R.string.settings_language_restart_hint), style = MaterialTheme.typography.bodySmall)
    }
}

/** The removal options, the removal code entry and the paid-removal checkout status. */
@Composable
private fun RemovalDialogs(uiState: SettingsUiState, viewModel: SettingsViewModel) {
    val options = uiState.removalOptionsDialog
    if (options.isVisible) {
        // A positive amountAgorot picks the paid flow. With 0, the main button calls removeFree
        // and the extra option stops the admin. With a positive amount, the main button starts a
        // REMOVE checkout and the extras offer TRANSFER or code entry.
        val paid = options.amountAgorot > 0
        ModernDialog(
            onDismissRequest = viewModel::dismissRemovalDialogs,
            title = stringResource(R.string.removal_options_dialog_title),
            message = stringResource(if (paid) R.string.removal_options_dialog_paid_message else R.string.removal_options_dialog_message),
            primaryAction = DialogAction(stringResource(R.string.removal_options_button_regular), destructive = true) {
                if (paid) viewModel.startPaidRemoval(RemovalAction.REMOVE) else viewModel.removeFree()
            },
            secondaryAction = DialogAction(stringResource(R.string.dialog_button_cancel), onClick = viewModel::dismissRemovalDialogs),
        ) {
            if (paid) {
                TextButton(onClick = { viewModel.startPaidRemoval(RemovalAction.TRANSFER) }) {
                    Text(stringResource(R.string.removal_options_button_transfer))
                }
                // This button opens the code entry dialog for a REMOVE, as the alternative to
                // paying.
                TextButton(onClick = { viewModel.openRemovalCode(RemovalAction.REMOVE) }, content = `ComposableSingletons$SettingsScreenKt`.`lambda$-1891820348`)
            } else {
                TextButton(onClick = viewModel::stopAdmin) { Text(stringResource(R.string.removal_options_button_stop_admin)) }
                Text(stringResource(R.string.removal_options_stop_admin_note), style = MaterialTheme.typography.bodySmall)
            }
        }
    }
    val code = uiState.removalCodeDialog
    if (code.isVisible) {
        // Confirm stays disabled while a submit is in flight or the code is blank; a code of only
        // spaces counts as blank.
        ModernDialog(
            onDismissRequest = viewModel::dismissRemovalDialogs,
            title = stringResource(R.string.removal_code_entry_title),
            message = code.errorMessage,
            primaryAction = DialogAction(
                stringResource(R.string.removal_code_entry_confirm),
                enabled = !code.isSubmitting && code.code.isNotBlank(),
                onClick = viewModel::submitRemovalCode,
            ),
            secondaryAction = DialogAction(stringResource(R.string.dialog_button_cancel), onClick = viewModel::dismissRemovalDialogs),
        ) {
            OutlinedTextField(
                value = code.code,
                onValueChange = viewModel::setRemovalCode,
                label = `ComposableSingletons$SettingsScreenKt`.`lambda$-686029874`,
                singleLine = true,
            )
        }
    }
    val admins = uiState.deviceAdminSelection
    // The selection list hides while the confirmation is up, so showConfirmationDialog switches
    // between the two dialogs.
    if (admins.isVisible && !admins.showConfirmationDialog) {
        // The message appears only when there are no admins to pick; otherwise the list alone
        // fills the body. Scrolling is turned off because the LazyColumn scrolls by itself.
        ModernDialog(
            onDismissRequest = viewModel::dismissDeviceAdminSelection,
            title = stringResource(R.string.device_admin_selection_dialog_title),
            message = if (admins.deviceAdmins.isEmpty()) stringResource(R.string.device_admin_selection_dialog_empty) else null,
            secondaryAction = DialogAction(stringResource(R.string.dialog_button_cancel), onClick = viewModel::dismissDeviceAdminSelection),
            scrollable = false,
        ) {
            val row = DeviceAdminItemContent(admins.deviceAdmins) { viewModel.selectDeviceAdmin(it) }
            // Rows are built by index with no keys, so each row is tied to its position in
            // deviceAdmins.
            LazyColumn { items(admins.deviceAdmins.size) { index -> row(this, index, currentComposer, 0) } }
        }
    }
    // The confirmation needs both a selected admin and the confirmation flag. Dismiss and cancel
    // both call selectDeviceAdmin(null), which returns to the selection state.
    admins.selectedAdmin?.takeIf { admins.showConfirmationDialog }?.let { target ->
        ModernDialog(
            onDismissRequest = { viewModel.selectDeviceAdmin(null) },
            title = stringResource(R.string.device_admin_transfer_dialog_title),
            message = stringResource(R.string.device_admin_transfer_dialog_message, target.displayName),
            primaryAction = DialogAction(
                stringResource(R.string.device_admin_transfer_dialog_button_confirm),
                destructive = true,
                onClick = viewModel::transferOwnership,
            ),
            secondaryAction = DialogAction(stringResource(R.string.device_admin_transfer_dialog_button_cancel)) {
                viewModel.selectDeviceAdmin(null)
            },
        )
    }
    val payment = uiState.removalPaymentDialog
    if (payment.isVisible) {
        // An error message takes precedence over the verifying and default texts. Check is enabled
        // only once a requestId exists and no verification is running.
        ModernDialog(
            onDismissRequest = viewModel::dismissRemovalDialogs,
            title = stringResource(R.string.removal_payment_title),
            message = payment.errorMessage ?: stringResource(
                if (payment.isVerifying) R.string.removal_payment_verifying else R.string.removal_payment_message,
            ),
            primaryAction = DialogAction(
                stringResource(R.string.removal_payment_check),
                enabled = payment.requestId != null && !payment.isVerifying,
                onClick = viewModel::verifyRemovalPayment,
            ),
            secondaryAction = DialogAction(stringResource(R.string.dialog_button_cancel), onClick = viewModel::dismissRemovalDialogs),
        )
    }
}

/**
 * The order of this list is the order of the checkboxes in the lock dialog.
 */
private val LOCK_AREAS = listOf(
    LockAreaRow(LockExemption.MANUAL_UPDATE, R.string.settings_lock_area_manual_update, Icons.Filled.SystemUpdate),
    LockAreaRow(LockExemption.APP_MANAGEMENT, R.string.settings_lock_area_app_management, Icons.Filled.Apps),
    LockAreaRow(LockExemption.SCHEDULES, R.string.settings_lock_area_schedules, Icons.Filled.Schedule),
    LockAreaRow(LockExemption.STORE, R.string.settings_lock_area_store, Icons.Filled.Storefront),
    LockAreaRow(LockExemption.KIOSK, R.string.settings_lock_area_kiosk, Icons.Filled.Lock),
)

/**
 * These keys are saved in the dialog state and compared in its when, so each must stay distinct.
 */
private const val DIALOG_LOCK = "lock"
private const val DIALOG_WATERMARK = "watermark"
private const val DIALOG_UPDATE_CHANNEL = "update_channel"
private const val DIALOG_UNSUPPORTED = "unsupported"
private const val DIALOG_INSTALL_APK = "install_apk"

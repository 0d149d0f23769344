/*
 * Draws the kiosk home screen in Compose from the view model's KioskUiState: a coloured header, a
 * grid of app and website tiles (or a spinner or an empty state), and a bottom bar of quick
 * actions. KioskScreen keeps the screen-local state (the opened website, the open bar dialog, the
 * unlock flags) and replaces its whole content with KioskWebsitePage while a site is open.
 * Unlocking runs in order: the settings button shows KioskUnlockDialog, whose submit launches
 * KioskUnlockHandler with the three MutableState flags that drive the password and choice dialogs.
 * View model side effects are collected for as long as the screen is composed, and every resume
 * calls refresh.
 */
package com.miratra.mdm.kiosk.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.BatteryChargingFull
import androidx.compose.material.icons.filled.BatteryStd
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material.icons.filled.FlashlightOff
import androidx.compose.material.icons.filled.FlashlightOn
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SignalCellularAlt
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.miratra.mdm.R
import com.miratra.mdm.kiosk.utils.KioskFlashlightController
import com.miratra.mdm.kiosk.utils.NetworkStatus
import com.miratra.mdm.kiosk.utils.rememberKioskFlashlightController
import com.miratra.mdm.kiosk.vm.KioskUiState
import com.miratra.mdm.kiosk.vm.KioskViewModel
import com.miratra.mdm.ui.components.DialogAction
import com.miratra.mdm.ui.components.DialogPrimaryButton
import com.miratra.mdm.ui.components.DialogSecondaryButton
import com.miratra.mdm.ui.components.ModernDialog
import com.miratra.mdm.ui.components.ModernDialogFrame
import com.miratra.mdm.ui.components.passwordKeyboardType
import com.miratra.mdm.ui.theme.BrandGradientMid
import com.miratra.mdm.ui.theme.EmptyState
import com.miratra.mdm.ui.theme.IconChip
import com.miratra.mdm.ui.theme.ModernUi
import com.miratra.mdm.ui.theme.modernTextFieldColors
import kotlinx.coroutines.launch

/** The dialogs the bottom bar opens; one at a time. */
private enum class KioskDialog { WIFI, BLUETOOTH, SOUND_DISPLAY, POWER }

/**
 * The kiosk launcher: a header with clock, dates, battery and network, the allowed apps and
 * website tiles, and a bottom bar with the enabled quick actions and the settings (unlock) button.
 *
 * - A website tile opens the site pinned to its host, with a button back to the launcher.
 * - The settings button asks for the admin password or the kiosk code (see [KioskUnlockHandler]);
 *   the admin then chooses between kiosk management and the dashboard.
 * - Everything is re-read on each resume, so changes made in management show on return.
 */
@Composable
fun KioskScreen(viewModel: KioskViewModel = hiltViewModel()) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // state pauses in the background and the resume refresh below brings it up to date.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on the context, so one handler instance serves all recompositions and is rebuilt only
    // if the context object changes.
    val sideEffectHandler = remember(context) { KioskSideEffectHandler(context) }
    val flashlight = rememberKioskFlashlightController()

    // These four are kept as MutableState objects rather than delegated values because they are
    // handed to other code (KioskGrid, KioskUnlockHandler), which writes them directly.
    val openedWebsite = remember { mutableStateOf<String?>(null) }
    val showPasswordDialog = remember { mutableStateOf(false) }
    val showSettingsChoiceDialog = remember { mutableStateOf(false) }
    val kioskManagementReachable = remember { mutableStateOf(false) }
    // Delegated with "by" because only this function reads and writes them.
    var unlockChecking by remember { mutableStateOf(false) }
    var openDialog by remember { mutableStateOf<KioskDialog?>(null) }

    // Keyed on the view model: the collecting coroutine starts once, handles events one by one in
    // arrival order, and is cancelled when the screen leaves the composition.
    LaunchedEffect(viewModel) {
        viewModel.sideEffects.collect { sideEffectHandler.handle(it) }
    }
    // The block runs on every ON_RESUME, including the first, so this one refresh covers both
    // first display and returning from management or another app.
    LifecycleResumeEffect(viewModel) {
        viewModel.refresh()
        // The block must end with a pause-or-dispose result; this builds it from the effect scope.
        KioskLifecycleEffectResult(this)
    }

    // Read once so the smart cast to non-null holds for the call below.
    val website = openedWebsite.value
    if (website != null) {
        KioskWebsitePage(website, onBackHome = { openedWebsite.value = null })
        // Early return: while a site is open, the header, grid, bar and every dialog stay
        // uncomposed, but their remembered flags keep their values and take effect again when the
        // user comes back home.
        return
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        KioskHeader(state)
        Box(
            Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            // Order matters: loading wins over everything, and the empty state needs both lists
            // empty, so zero apps with one website still shows the grid.
            when {
                state.loading -> CircularProgressIndicator()
                // The empty state's button opens the same unlock dialog as the bar's settings
                // button.
                state.apps.isEmpty() && state.websites.isEmpty() ->
                    KioskEmptyState(onOpenSettings = { showPasswordDialog.value = true })
                else -> KioskGrid(state, viewModel, openedWebsite)
            }
        }
        // takeOrElse falls back to the theme's primary colour when schemeColor is
        // Color.Unspecified.
        KioskActionBar(
            actions = state.actionButtons,
            tint = state.schemeColor.takeOrElse { MaterialTheme.colorScheme.primary },
            flashlight = flashlight,
            onOpenDialog = { openDialog = it },
            onClearMemory = viewModel::clearMemory,
            onOpenSettings = { showPasswordDialog.value = true },
        )
    }

    // The dialog is composed only while the flag is true, so its own remembered fields (typed
    // secret, modes) reset each time it reopens.
    if (showPasswordDialog.value) {
        KioskUnlockDialog(
            checking = unlockChecking,
            onSubmit = { secret ->
                scope.launch {
                    // Set before the check so the dialog disables its field, keyboard and buttons,
                    // which also keeps Confirm from starting a second check meanwhile.
                    unlockChecking = true
                    try {
                        // Receives the flags rather than returning a result, so opening the choice
                        // dialog, closing this one and marking management reachable happen through
                        // those shared states.
                        KioskUnlockHandler(
                            viewModel,
                            secret,
                            context,
                            kioskManagementReachable,
                            showPasswordDialog,
                            showSettingsChoiceDialog,
                        ).execute()
                    } finally {
                        // In finally so the dialog is re-enabled even if execute throws or the
                        // coroutine is cancelled.
                        unlockChecking = false
                    }
                }
            },
            onDismiss = { showPasswordDialog.value = false },
        )
    }
    // Each button hides the dialog before calling the view model, so it is gone whatever that call
    // does next.
    if (showSettingsChoiceDialog.value) {
        KioskSettingsChoiceDialog(
            kioskManagementReachable = kioskManagementReachable.value,
            onKioskManagement = {
                showSettingsChoiceDialog.value = false
                viewModel.onKioskManagementChosen()
            },
            onDashboard = {
                showSettingsChoiceDialog.value = false
                viewModel.onDashboardChosen()
            },
            onDismiss = { showSettingsChoiceDialog.value = false },
        )
    }
    // Closing a radio dialog re-reads the state, so the header's Wi-Fi and Bluetooth icons follow.
    val closeDialog = {
        openDialog = null
        viewModel.refresh()
    }
    // Only Wi-Fi and Bluetooth close through closeDialog and refresh; sound, display and power
    // just clear the open dialog.
    when (openDialog) {
        KioskDialog.WIFI -> KioskWifiDialog(onDismiss = closeDialog)
        KioskDialog.BLUETOOTH -> KioskBluetoothDialog(onDismiss = closeDialog)
        KioskDialog.SOUND_DISPLAY -> KioskSoundDisplayDialog(onDismiss = { openDialog = null })
        // Reboot clears the dialog first, then asks the view model to reboot.
        KioskDialog.POWER -> KioskPowerDialog(
            allowShutdown = state.allowShutdown,
            onReboot = {
                openDialog = null
                viewModel.rebootDevice()
            },
            onDismiss = { openDialog = null },
        )
        // Covers the no-dialog case, which the nullable subject requires, and draws nothing.
        null -> Unit
    }
}

/**
 * Lays out app tiles first, then website tiles, each in list order, with drawing delegated to
 * AppGridItem and WebsiteGridItem. Keys are prefixed "app:" and "site:" so a package name and a
 * website string that are equal cannot clash; within each list, every package name and every
 * website string must be unique, because lazy grids require distinct keys.
 */
@Composable
private fun KioskGrid(
    state: KioskUiState,
    viewModel: KioskViewModel,
    openedWebsite: MutableState<String?>,
) {
    val apps = state.apps
    val websites = state.websites
    val systemDirection = LocalLayoutDirection.current
    // Rebuilt only when the apps list, the view model or the layout direction changes, so
    // scrolling and recomposition reuse one instance.
    val appItem = remember(apps, viewModel, systemDirection) { AppGridItem(apps, viewModel, systemDirection) }
    // The item gets the openedWebsite state itself, so tapping a tile can set it and switch
    // KioskScreen to the website page.
    val websiteItem = remember(websites, openedWebsite) { WebsiteGridItem(websites, openedWebsite) }
    // Adaptive(104.dp) fits as many columns as possible of at least 104dp each; on a 400dp screen,
    // minus 32dp of padding, (368 + 12) / (104 + 12) = 3.27 gives 3 columns.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(104.dp),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        items(apps.size, key = { "app:" + apps[it].packageName }) { index ->
            with(appItem) { Content(index) }
        }
        items(websites.size, key = { "site:" + websites[it] }) { index ->
            with(websiteItem) { Content(index) }
        }
    }
}

@Composable
private fun KioskHeader(state: KioskUiState) {
    // Falls back to BrandGradientMid when headerColor is unspecified; contentColor white makes the
    // texts and icons below white by default.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = state.headerColor.takeOrElse { BrandGradientMid },
        contentColor = Color.White,
    ) {
        Row(
            Modifier.padding(horizontal = 20.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the clock column all leftover width, which pushes the indicators to
            // the end of the row.
            Column(Modifier.weight(1f)) {
                // The time line is always drawn; the date lines below appear only when non-empty.
                Text(state.clockTime, style = MaterialTheme.typography.displaySmall, fontWeight = FontWeight.SemiBold)
                if (state.clockDate.isNotEmpty()) {
                    Text(state.clockDate, style = MaterialTheme.typography.bodyMedium)
                }
                // Empty parts are dropped before joining, so with only a date A the line reads
                // "A", with both parts "A · B", and with neither it is left out.
                val hebrew = listOf(state.hebrewDate, state.hebrewParsha).filter { it.isNotEmpty() }
                if (hebrew.isNotEmpty()) {
                    Text(hebrew.joinToString(" · "), style = MaterialTheme.typography.bodyMedium)
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // There is no Bluetooth-off glyph; the icon is simply absent while Bluetooth is
                // off.
                if (state.bluetoothEnabled) {
                    Icon(Icons.Default.Bluetooth, contentDescription = stringResource(R.string.kiosk_desc_bluetooth))
                }
                NetworkIndicator(state.networkStatus, state.wifiEnabled)
                BatteryIndicator(state.batteryLevel, state.batteryCharging)
            }
        }
    }
}

@Composable
private fun NetworkIndicator(status: NetworkStatus, wifiEnabled: Boolean) {
    // Branch order decides: a Wi-Fi connection shows the Wi-Fi glyph, any other status except NONE
    // the cellular glyph, and only with NONE does the Wi-Fi switch choose between a faded Wi-Fi
    // glyph and WifiOff.
    val (icon, description) = when {
        status == NetworkStatus.WIFI -> Icons.Default.Wifi to R.string.kiosk_desc_wifi_connected
        status != NetworkStatus.NONE -> Icons.Default.SignalCellularAlt to R.string.kiosk_desc_network_connected
        wifiEnabled -> Icons.Default.Wifi to R.string.kiosk_desc_wifi_on
        else -> Icons.Default.WifiOff to R.string.kiosk_desc_wifi_off
    }
    // Wi-Fi on without a connection shows the Wi-Fi glyph faded.
    val alpha = if (status == NetworkStatus.NONE && wifiEnabled) 0.5f else 1f
    // The tint is set to white explicitly so the alpha fades white, matching the header's content
    // colour.
    Icon(
        icon,
        contentDescription = stringResource(description),
        tint = Color.White.copy(alpha = alpha),
    )
}

@Composable
private fun BatteryIndicator(level: Int, charging: Boolean) {
    // Charging switches both the glyph and its spoken description.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            if (charging) Icons.Default.BatteryChargingFull else Icons.Default.BatteryStd,
            contentDescription = stringResource(
                if (charging) R.string.kiosk_desc_battery_charging else R.string.kiosk_content_desc_battery,
            ),
        )
        // The level is shown as given, with no clamping: 80 reads "80%".
        Text("$level%", style = MaterialTheme.typography.labelLarge)
    }
}

/**
 * Shown when there are neither apps nor websites, offering the way into settings to add some.
 */
@Composable
private fun KioskEmptyState(onOpenSettings: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        EmptyState(title = stringResource(R.string.kiosk_empty_state_title), icon = Icons.Default.Apps)
        Button(onClick = onOpenSettings) {
            Text(stringResource(R.string.kiosk_empty_state_button))
        }
    }
}

/** The enabled quick actions in a fixed order, then power and settings, which are always there. */
@Composable
private fun KioskActionBar(
    actions: Set<String>,
    tint: Color,
    flashlight: KioskFlashlightController,
    onOpenDialog: (KioskDialog) -> Unit,
    onClearMemory: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    // The buttons are placed in this code's order, not in the set's iteration order; each quick
    // action appears only if its key is in the set, while power and settings are drawn in every
    // case.
    Surface(modifier = Modifier.fillMaxWidth(), tonalElevation = 3.dp) {
        Row(
            Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (KioskViewModel.ACTION_WIFI in actions) {
                ActionButton(Icons.Default.Wifi, stringResource(R.string.kiosk_action_wifi), tint) {
                    onOpenDialog(KioskDialog.WIFI)
                }
            }
            if (KioskViewModel.ACTION_BLUETOOTH in actions) {
                ActionButton(Icons.Default.Bluetooth, stringResource(R.string.kiosk_action_bluetooth), tint) {
                    onOpenDialog(KioskDialog.BLUETOOTH)
                }
            }
            // Left out on a device without a flash unit.
            if (KioskViewModel.ACTION_FLASHLIGHT in actions && flashlight.isAvailable) {
                // The icon follows isTorchOn, and a tap toggles the torch directly, with no
                // dialog.
                ActionButton(
                    if (flashlight.isTorchOn) Icons.Default.FlashlightOn else Icons.Default.FlashlightOff,
                    stringResource(R.string.kiosk_action_flashlight),
                    tint,
                    flashlight::toggle,
                )
            }
            if (KioskViewModel.ACTION_VOLUME in actions) {
                ActionButton(Icons.AutoMirrored.Filled.VolumeUp, stringResource(R.string.kiosk_action_volume), tint) {
                    onOpenDialog(KioskDialog.SOUND_DISPLAY)
                }
            }
            // Clearing memory calls the view model straight away, with no confirmation.
            if (KioskViewModel.ACTION_CLEAR_MEMORY in actions) {
                ActionButton(
                    Icons.Default.CleaningServices,
                    stringResource(R.string.kiosk_action_clear_memory),
                    tint,
                    onClearMemory,
                )
            }
            // Unlike the other buttons, power uses the theme primary at 0.8 alpha and a 20dp icon
            // instead of the scheme tint.
            IconButton(onClick = { onOpenDialog(KioskDialog.POWER) }) {
                Icon(
                    Icons.Default.PowerSettingsNew,
                    contentDescription = stringResource(R.string.kiosk_desc_power),
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.primary.copy(alpha = 0.8f),
                )
            }
            // Settings is the only way to the unlock dialog besides the empty-state button.
            ActionButton(Icons.Default.Settings, stringResource(R.string.kiosk_desc_settings), tint, onOpenSettings)
        }
    }
}

/**
 * Shared look for the bar's tinted buttons; the description is the accessibility label.
 */
@Composable
private fun ActionButton(icon: ImageVector, description: String, tint: Color, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(icon, contentDescription = description, tint = tint)
    }
}

/** A website tile's site, pinned to its host; Back leaves it unless the page itself can go back. */
@Composable
private fun KioskWebsitePage(url: String, onBackHome: () -> Unit) {
    // SingleWebsiteKioskScreen's own Back handler is registered later, so it wins while the page
    // has history.
    BackHandler(onBack = onBackHome)
    // The home button sits on top and the site takes all remaining height through weight(1f).
    Column(Modifier.fillMaxSize()) {
        Button(onClick = onBackHome, modifier = Modifier.padding(8.dp)) {
            Icon(Icons.Default.Home, contentDescription = null)
            Spacer(Modifier.width(8.dp))
            Text(stringResource(R.string.kiosk_website_back_home))
        }
        Box(
            Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) {
            SingleWebsiteKioskScreen(url)
        }
    }
}

/**
 * Asks for the admin password or the kiosk code. The built-in keyboard types into the field for
 * when no system keyboard can be shown in the kiosk; "switch to code" makes both keyboards
 * numeric. While [checking], input and buttons are off.
 */
@Composable
private fun KioskUnlockDialog(checking: Boolean, onSubmit: (String) -> Unit, onDismiss: () -> Unit) {
    // These live only while the dialog is composed, so a dismissed dialog forgets the typed secret
    // and both modes.
    var secret by remember { mutableStateOf("") }
    var codeMode by remember { mutableStateOf(false) }
    var builtInKeyboard by remember { mutableStateOf(false) }
    // Both the Done key and the Confirm button check this, so an empty secret or a running check
    // never submits.
    val canSubmit = secret.isNotEmpty() && !checking

    // Taps outside and Back are ignored while checking, like the disabled Cancel button.
    ModernDialogFrame(
        onDismissRequest = { if (!checking) onDismiss() },
        icon = {
            IconChip(MaterialTheme.colorScheme.primary, size = 54.dp) {
                Icon(Icons.Default.Lock, contentDescription = null)
            }
        },
        title = { Text(stringResource(R.string.kiosk_dialog_admin_title)) },
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(stringResource(R.string.kiosk_dialog_admin_message))
                // With the built-in keyboard on, readOnly stops typed edits, so text changes only
                // through the on-screen keyboard callbacks below; PasswordVisualTransformation
                // masks what is shown.
                OutlinedTextField(
                    value = secret,
                    onValueChange = { secret = it },
                    label = { Text(stringResource(R.string.kiosk_dialog_admin_label_password)) },
                    enabled = !checking,
                    readOnly = builtInKeyboard,
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = passwordKeyboardType(codeMode),
                        imeAction = ImeAction.Done,
                    ),
                    keyboardActions = KeyboardActions(onDone = { if (canSubmit) onSubmit(secret) }),
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(ModernUi.fieldCorner),
                    colors = modernTextFieldColors(),
                )
                // Switching modes changes the keyboard type and the on-screen layout but keeps
                // what was already typed.
                TextButton(onClick = { codeMode = !codeMode }, enabled = !checking) {
                    Text(
                        stringResource(
                            if (codeMode) R.string.kiosk_dialog_admin_switch_to_password
                            else R.string.kiosk_dialog_admin_switch_to_code,
                        ),
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Turning the switch off hides the built-in keyboard and makes the field
                    // editable again.
                    Switch(checked = builtInKeyboard, onCheckedChange = { builtInKeyboard = it }, enabled = !checking)
                    Spacer(Modifier.width(8.dp))
                    Text(stringResource(R.string.kiosk_dialog_admin_builtin_keyboard))
                }
                if (builtInKeyboard) {
                    Text(
                        stringResource(R.string.kiosk_dialog_admin_builtin_keyboard_hint),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // The callbacks check checking themselves because this keyboard takes no
                    // enabled flag; dropLast(1) on an empty secret leaves it empty.
                    KioskOnScreenKeyboard(
                        onCharacter = { if (!checking) secret += it },
                        onBackspace = { if (!checking) secret = secret.dropLast(1) },
                        numbersOnly = codeMode,
                    )
                }
            }
        },
        primaryAction = {
            DialogPrimaryButton(onClick = { onSubmit(secret) }, enabled = canSubmit) {
                // Confirm passes the current secret; canSubmit keeps it disabled while empty or
                // checking.
                Text(stringResource(R.string.dialog_button_confirm), fontWeight = FontWeight.Bold)
            }
        },
        secondaryAction = {
            DialogSecondaryButton(onClick = onDismiss, enabled = !checking) {
                Text(stringResource(R.string.dialog_button_cancel))
            }
        },
    )
}

/** After the admin password: kiosk management (when reachable under the settings lock) or the dashboard. */
@Composable
private fun KioskSettingsChoiceDialog(
    kioskManagementReachable: Boolean,
    onKioskManagement: () -> Unit,
    onDashboard: () -> Unit,
    onDismiss: () -> Unit,
) {
    // When management is not reachable, the primary button is disabled and the message switches to
    // the locked text, while the dashboard stays available.
    ModernDialog(
        onDismissRequest = onDismiss,
        title = stringResource(R.string.kiosk_dialog_choice_title),
        icon = Icons.Default.Settings,
        message = stringResource(
            if (kioskManagementReachable) R.string.kiosk_dialog_choice_message
            else R.string.kiosk_dialog_choice_message_locked,
        ),
        primaryAction = DialogAction(
            text = stringResource(R.string.kiosk_dialog_choice_button_kiosk),
            enabled = kioskManagementReachable,
            onClick = onKioskManagement,
        ),
        secondaryAction = DialogAction(
            text = stringResource(R.string.kiosk_dialog_choice_button_dashboard),
            onClick = onDashboard,
        ),
    )
}

/** Reboot, with the hint that a shutdown goes through the power key when the admin allows it. */
@Composable
private fun KioskPowerDialog(allowShutdown: Boolean, onReboot: () -> Unit, onDismiss: () -> Unit) {
    // The dialog offers only reboot, marked destructive; shutdown is never a button here, just a
    // hint.
    ModernDialog(
        onDismissRequest = onDismiss,
        title = stringResource(R.string.kiosk_dialog_power_title),
        icon = Icons.Default.PowerSettingsNew,
        message = stringResource(R.string.kiosk_dialog_power_message),
        primaryAction = DialogAction(
            text = stringResource(R.string.kiosk_dialog_power_button_reboot),
            destructive = true,
            onClick = onReboot,
        ),
        secondaryAction = DialogAction(
            text = stringResource(R.string.dialog_button_cancel),
            onClick = onDismiss,
        ),
    ) {
        // The warning shows in every case, in the error colour.
        Text(
            stringResource(R.string.kiosk_dialog_power_warning),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.error,
        )
        // The shutdown hint, with its spacer, is added only when the admin allows shutdown.
        if (allowShutdown) {
            Spacer(Modifier.size(8.dp))
            Text(stringResource(R.string.kiosk_dialog_power_shutdown_hint), style = MaterialTheme.typography.bodySmall)
        }
    }
}

/*
 * Renders the kiosk Wi-Fi dialog from the view model's UI state and swaps it for a join form when
 * a network needs credentials. KioskWifiDialog collects uiState and the message stream, and sends
 * toggle, connect, forget, refresh and join actions back to the view model. It keeps two local
 * flags, joinTarget and joinOpen; while either is set it draws KioskWifiJoinDialog instead of the
 * list and returns early. Each list row is built by WifiRow from SignalChip and NetworkStatePill,
 * which all read the same connected, saved, secured and signal-level fields of one network. The
 * join form keeps its own SSID, password and keyboard state and reports back through onJoin, after
 * which the parent clears both flags so the list returns.
 */
package com.miratra.mdm.kiosk.ui

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.NetworkWifi
import androidx.compose.material.icons.filled.NetworkWifi1Bar
import androidx.compose.material.icons.filled.NetworkWifi2Bar
import androidx.compose.material.icons.filled.NetworkWifi3Bar
import androidx.compose.material.icons.filled.SignalWifi0Bar
import androidx.compose.material.icons.filled.SignalWifi4Bar
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.filled.WifiOff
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.miratra.mdm.R
import com.miratra.mdm.kiosk.network.KioskWifiNetwork
import com.miratra.mdm.kiosk.vm.KioskWifiViewModel
import com.miratra.mdm.ui.components.DialogPrimaryButton
import com.miratra.mdm.ui.components.DialogSecondaryButton
import com.miratra.mdm.ui.components.ModernDialogFrame
import com.miratra.mdm.ui.theme.ChipStyle
import com.miratra.mdm.ui.theme.IconChip
import com.miratra.mdm.ui.theme.ListRow
import com.miratra.mdm.ui.theme.ModernUi
import com.miratra.mdm.ui.theme.RowDivider
import com.miratra.mdm.ui.theme.StatusPill
import com.miratra.mdm.ui.theme.activeColor
import com.miratra.mdm.ui.theme.modernTextFieldColors
import com.miratra.mdm.ui.theme.tileBlue

/** Corner radius of the grouped panels. */
private val WIFI_PANEL_CORNER = 18.dp

/**
 * Shared header icon, used by both the network list dialog and the join form so the two look
 * alike.
 */
@Composable
internal fun WifiDialogIcon() {
    IconChip(tileBlue, size = 54.dp, showChip = true) {
        Icon(Icons.Default.Wifi, contentDescription = null)
    }
}

/**
 * Kiosk Wi-Fi dialog: the master Wi-Fi toggle, a note when networks can't be listed, and the
 * nearby/saved network list. Tapping a saved network connects to it; tapping any other network that
 * isn't connected opens the join form.
 */
@Composable
fun KioskWifiDialog(
    onDismiss: () -> Unit,
    viewModel: KioskWifiViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so every
    // recomposition below reads the latest snapshot of the view model's state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Captured here because Toast needs a Context and LocalContext can only be read during
    // composition, not inside the collecting coroutine.
    val ctx = LocalContext.current

    // A tapped unsaved network whose SSID and security prefill the join form; null when the form
    // was opened from the bottom button instead.
    var joinTarget by remember { mutableStateOf<KioskWifiNetwork?>(null) }
    // Opens an empty join form with an SSID field; it and joinTarget are always cleared together
    // when the form closes.
    var joinOpen by remember { mutableStateOf(false) }

    // View-model messages are string resources, shown as toasts.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the collection starts once and runs for as long as this composable
        // stays composed. It sits before the early return, so it keeps running while the join form
        // is shown and failures from join still appear as toasts.
        viewModel.messages.collect { msg -> Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show() }
    }

    // Join form, shown in place of the dialog for a tapped unsaved network or the bottom button.
    if (joinTarget != null || joinOpen) {
        // With no tapped network, initialSecured falls back to true, so a manually entered network
        // always asks for a password of at least 8 characters.
        KioskWifiJoinDialog(
            initialSsid = joinTarget?.ssid,
            initialSecured = joinTarget?.isSecured ?: true,
            onDismiss = { joinTarget = null; joinOpen = false },
            onJoin = { ssid, password ->
                viewModel.join(ssid, password)
                joinTarget = null; joinOpen = false
            },
        )
        // Returning here keeps a single dialog on screen. The remembered flags and the message
        // effect above still run on each recomposition, so their state survives while the form is
        // open.
        return
    }

    // Dismissing the frame from outside calls onDismiss directly; only the join form has its own
    // dismiss path, which just clears the local flags.
    ModernDialogFrame(
        onDismissRequest = onDismiss,
        icon = { WifiDialogIcon() },
        title = { Text(stringResource(R.string.kiosk_wifi_title)) },
        content = {
            // Bounded height; the list scrolls inside it.
            Column(
                Modifier
                    .heightIn(max = 380.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Master Wi-Fi toggle.
                Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(WIFI_PANEL_CORNER),
                    color = MaterialTheme.colorScheme.surfaceContainerLow) {
                    ListRow(
                        title = stringResource(R.string.kiosk_wifi_toggle_label),
                        leadingIcon = if (state.isWifiEnabled) Icons.Default.Wifi else Icons.Default.WifiOff,
                        accentColor = tileBlue,
                        chipStyle = if (state.isWifiEnabled) ChipStyle.SOLID else ChipStyle.TINTED,
                        trailing = {
                            if (state.isBusy) {
                                // While a toggle is in progress the spinner replaces the switch,
                                // so the switch can't be flipped again until isBusy clears.
                                CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                            } else {
                                // checked mirrors state.isWifiEnabled rather than local state, so
                                // the switch only moves once the view model reports the new radio
                                // state.
                                Switch(
                                    checked = state.isWifiEnabled,
                                    onCheckedChange = { viewModel.setWifiEnabled(it) },
                                    enabled = !state.isWifiBlockedByPolicy && state.canToggle,
                                )
                            }
                        },
                    )
                }

                // Why the list is unavailable or empty.
                when {
                    // The first matching branch wins, so at most one note shows. For example, with
                    // canToggle true, isDeviceOwner false and Wi-Fi off, the toggle-only note
                    // appears and the off note does not.
                    !state.canToggle -> Explanation(R.string.kiosk_wifi_note_not_owner)
                    !state.isDeviceOwner -> Explanation(R.string.kiosk_wifi_note_toggle_only)
                    state.isWifiBlockedByPolicy -> Explanation(R.string.kiosk_wifi_note_blocked)
                    !state.isWifiEnabled -> Explanation(R.string.kiosk_wifi_note_off)
                    !state.canSeeNearbyNetworks -> Explanation(R.string.kiosk_wifi_note_no_scan)
                    // The empty note waits for loading to finish, so no "empty" message appears
                    // while a scan is still running.
                    state.networks.isEmpty() && !state.isLoading -> Explanation(R.string.kiosk_wifi_note_empty)
                }

                // The list is drawn whenever networks exist, independent of the note above, so a
                // note and the list can appear together.
                if (state.networks.isNotEmpty()) {
                    // The network list — one grouped surface, rows separated by hairlines.
                    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(WIFI_PANEL_CORNER),
                        color = MaterialTheme.colorScheme.surfaceContainerLow) {
                        Column(Modifier.fillMaxWidth()) {
                            // A divider goes before every row except the first; three networks
                            // give two dividers.
                            state.networks.forEachIndexed { index, net ->
                                if (index > 0) RowDivider()
                                // Tapping the connected network does nothing: onTap only acts when
                                // isConnected is false.
                                WifiRow(
                                    net = net,
                                    onTap = {
                                        if (!net.isConnected) {
                                            // Saved networks connect directly; others need the join form.
                                            if (net.isSaved) viewModel.connect(net)
                                            else joinTarget = net
                                        }
                                    },
                                    onForget = { viewModel.forget(net) },
                                )
                            }
                        }
                    }
                }
            }
        },
        primaryAction = {
            DialogPrimaryButton(
                onClick = { viewModel.refresh(true) },
                content = { Text(stringResource(R.string.kiosk_wifi_configured)) },
            )
        },
        // Join form for a network that isn't listed, and close.
        secondaryAction = {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Sets joinOpen with joinTarget left null, so the form shows an SSID field and
                // treats the network as secured.
                DialogSecondaryButton(
                    onClick = { joinOpen = true },
                    content = { Text(stringResource(R.string.kiosk_wifi_create_network)) },
                )
                // Closes the whole dialog through the caller; the local join flags are not
                // involved.
                DialogSecondaryButton(
                    onClick = onDismiss,
                    content = { Text(stringResource(R.string.kiosk_wifi_close)) },
                )
            }
        },
    )
}

/** A quiet one-line explanation shown above the network list. */
@Composable
private fun Explanation(messageRes: Int) {
    // Top alignment plus the 1dp top padding keeps the icon beside the first line when the message
    // wraps onto several lines.
    Row(Modifier.padding(horizontal = 4.dp), verticalAlignment = Alignment.Top) {
        Icon(
            Icons.Default.Info, contentDescription = null,
            modifier = Modifier
                .padding(top = 1.dp)
                .size(16.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.width(8.dp))
        Text(
            stringResource(messageRes),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * One network row — a [ListRow]: headline = SSID, the signal chip, a quiet state subtitle, and a lock
 * icon for secured networks plus a forget button for saved ones.
 */
@Composable
private fun WifiRow(net: KioskWifiNetwork, onTap: () -> Unit, onForget: () -> Unit) {
    // The trailing slot is null unless the network is secured or saved, so an open, unsaved row
    // has nothing on its right. showChevron is off because tapping a row acts on it directly.
    ListRow(
        title = net.ssid,
        onClick = onTap,
        leadingContent = { SignalChip(net) },
        supportingContent = { NetworkStatePill(net) },
        trailing = if (net.isSecured || net.isSaved) {
            {
                // Both icons can show at once: a saved secured network gets the lock followed by
                // the forget button.
                if (net.isSecured) Icon(
                    Icons.Default.Lock, contentDescription = stringResource(R.string.kiosk_wifi_desc_secured),
                    modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Forget calls the view model for this network only; it does not go through onTap,
                // so it works on the connected row too.
                if (net.isSaved) IconButton(
                    onClick = onForget, modifier = Modifier.size(36.dp),
                ) { Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.kiosk_wifi_forget_desc),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant) }
            }
        } else null,
        showChevron = false,
    )
}

/** The signal-strength chip: filled in the active colour when connected, a faint neutral chip when
 *  out of range, otherwise a pale primary chip with primary bars. */
@Composable
private fun SignalChip(net: KioskWifiNetwork) {
    // Declared without values; Kotlin requires every when branch below to assign both, or the code
    // won't compile.
    val chipBg: Color
    val iconTint: Color
    when {
        // Connected is checked first, so a connected network gets the solid active chip even if
        // its signal level is null.
        net.isConnected -> { chipBg = activeColor; iconTint = Color.White }
        // A null signal level means the network was not seen in range; it gets the faint neutral
        // chip.
        net.signalLevel == null -> {
            chipBg = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.10f)
            iconTint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
        }
        else -> {
            chipBg = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
            iconTint = MaterialTheme.colorScheme.primary
        }
    }
    Box(
        Modifier.size(40.dp).clip(RoundedCornerShape(13.dp)).background(chipBg),
        contentAlignment = Alignment.Center,
    ) {
        // Levels 0 to 4 pick a bar icon; null or any other value falls back to the generic Wi-Fi
        // icon.
        val icon = when (net.signalLevel) {
            4 -> Icons.Default.SignalWifi4Bar
            3 -> Icons.Default.NetworkWifi3Bar
            2 -> Icons.Default.NetworkWifi2Bar
            1 -> Icons.Default.NetworkWifi1Bar
            0 -> Icons.Default.SignalWifi0Bar
            else -> Icons.Default.NetworkWifi
        }
        // The description is formatted with the level number, for example 3 for three bars. It is
        // null when the level is null, so out-of-range networks have no spoken signal strength.
        Icon(
            icon,
            contentDescription = net.signalLevel?.let { stringResource(R.string.kiosk_wifi_desc_signal, it) },
            modifier = Modifier.size(21.dp),
            tint = iconTint,
        )
    }
}

/** The quiet one-line state under a row's SSID ("Connected" / "Saved" / "Saved, out of range"). */
@Composable
private fun NetworkStatePill(net: KioskWifiNetwork) {
    // The order matters: connected beats saved, and a saved network with no signal level reads as
    // out of range. An unsaved network in range matches no branch, gets null, and shows only its
    // SSID line.
    val state: Pair<Int, Color>? = when {
        net.isConnected -> R.string.kiosk_wifi_state_connected to activeColor
        net.isSaved && net.signalLevel == null ->
            R.string.kiosk_wifi_state_saved_out_of_range to MaterialTheme.colorScheme.onSurfaceVariant
        net.isSaved -> R.string.kiosk_wifi_state_saved to MaterialTheme.colorScheme.primary
        else -> null
    }
    // The spacer and pill are both skipped for a null state, so rows without a state keep a
    // single-line height.
    if (state != null) {
        // Separates the pill from the SSID headline above it.
        Spacer(Modifier.height(4.dp))
        // The connected state also gets a check icon.
        StatusPill(
            text = stringResource(state.first),
            color = state.second,
            icon = if (net.isConnected) Icons.Default.CheckCircle else null,
        )
    }
}

/** The join form: an SSID field (only when no network was tapped) and, for secured networks, a
 *  password of at least 8 characters. An optional on-screen [KioskOnScreenKeyboard] types into
 *  whichever field it currently targets. [initialSsid]: the SSID of a tapped network, shown as the
 *  title instead of an SSID field. */
@Composable
private fun KioskWifiJoinDialog(
    initialSsid: String?,
    initialSecured: Boolean,
    onDismiss: () -> Unit,
    onJoin: (ssid: String, password: String?) -> Unit,
) {
    // remember has no key, so the typed text survives recompositions but resets whenever the form
    // leaves composition and is opened again.
    var ssid by remember { mutableStateOf(initialSsid.orEmpty()) }
    var password by remember { mutableStateOf("") }
    // The on-screen keyboard starts hidden, so both fields initially accept input from the system
    // keyboard.
    var keyboardVisible by remember { mutableStateOf(false) }
    // Which field the on-screen keyboard types into; starts on the SSID when there is an SSID field.
    var editingSsid by remember { mutableStateOf(initialSsid == null) }

    // For a secured network, "abc1234" (7 characters) keeps Connect disabled and "abc12345"
    // enables it. An open network needs only a non-blank SSID. The SSID is trimmed only when it is
    // submitted.
    val canJoin = ssid.isNotBlank() && (!initialSecured || password.length >= 8)

    // The title shows the tapped network's SSID, or the generic join title for manual entry.
    ModernDialogFrame(
        onDismissRequest = onDismiss,
        icon = { WifiDialogIcon() },
        title = { Text(initialSsid ?: stringResource(R.string.kiosk_wifi_join_title)) },
        content = {
            // Bounded height; the on-screen keyboard scrolls inside it.
            Column(
                Modifier
                    .heightIn(max = 420.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Recreated whenever the keyboard opens/closes or switches fields.
                key(keyboardVisible, editingSsid) {
                    // The SSID field only appears for manual entry; a tapped network's SSID is
                    // fixed and already in ssid.
                    if (initialSsid == null) {
                        // Read-only while the on-screen keyboard targets the password.
                        OutlinedTextField(
                            value = ssid,
                            onValueChange = { ssid = it },
                            readOnly = keyboardVisible && !editingSsid,
                            label = { Text(stringResource(R.string.kiosk_wifi_join_ssid_hint)) },
                            singleLine = true,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 4.dp),
                            shape = RoundedCornerShape(ModernUi.fieldCorner),
                            colors = modernTextFieldColors(),
                        )
                    }
                    // Password only for a secured network (open needs no password at all).
                    if (initialSecured) {
                        // Read-only while the on-screen keyboard targets the SSID.
                        OutlinedTextField(
                            value = password,
                            onValueChange = { password = it },
                            readOnly = keyboardVisible && editingSsid,
                            label = { Text(stringResource(R.string.kiosk_wifi_join_password_hint)) },
                            singleLine = true,
                            visualTransformation = PasswordVisualTransformation(),
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(ModernUi.fieldCorner),
                            colors = modernTextFieldColors(),
                        )
                    }
                }

                // Keyboard controls as flat text buttons.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top) {
                    // Hiding the keyboard leaves editingSsid unchanged, so showing it again
                    // resumes typing into the same field.
                    TextButton(
                        onClick = { keyboardVisible = !keyboardVisible },
                        shape = RoundedCornerShape(ModernUi.buttonCorner),
                    ) {
                        Text(
                            stringResource(if (keyboardVisible) R.string.kiosk_wifi_join_hide_keyboard
                                           else R.string.kiosk_wifi_join_show_keyboard),
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // Field switch, only when both an SSID field and a password field are shown.
                    if (keyboardVisible && initialSsid == null && initialSecured) {
                        // Flips which field the on-screen keyboard targets, and through the key
                        // above recreates both fields with swapped read-only flags.
                        TextButton(
                            onClick = { editingSsid = !editingSsid },
                            shape = RoundedCornerShape(ModernUi.buttonCorner),
                        ) {
                            // The label names the field currently being typed into, not the field
                            // a tap would switch to.
                            Text(
                                stringResource(if (editingSsid) R.string.kiosk_wifi_join_typing_ssid
                                               else R.string.kiosk_wifi_join_typing_passphrase),
                                fontWeight = FontWeight.SemiBold,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }

                // The on-screen keyboard appends to / deletes from the end of the targeted field.
                if (keyboardVisible) {
                    // Input only reaches ssid when editingSsid is set and an SSID field exists; in
                    // every other case it goes to password. On an empty field, dropLast(1) leaves
                    // it empty.
                    KioskOnScreenKeyboard(
                        onCharacter = { c ->
                            if (editingSsid && initialSsid == null) ssid += c else password += c
                        },
                        onBackspace = {
                            if (editingSsid && initialSsid == null) ssid = ssid.dropLast(1)
                            else password = password.dropLast(1)
                        },
                    )
                }
            }
        },
        primaryAction = {
            DialogPrimaryButton(
                onClick = { onJoin(ssid.trim(), if (initialSecured) password else null) },
                enabled = canJoin,
                content = { Text(stringResource(R.string.kiosk_wifi_join_connect)) },
            )
        },
        secondaryAction = {
            DialogSecondaryButton(
                onClick = onDismiss,
                content = { Text(stringResource(R.string.kiosk_wifi_join_cancel)) },
            )
        },
    )
}

/*
 * Shows a Bluetooth dialog for kiosk mode that draws itself from the view model's uiState flow and
 * sends user actions back to the view model: the switch calls setEnabled and the primary button
 * calls refresh. While the dialog is in composition, a separate messages flow of string-resource
 * ids is shown as toasts. Each new state recomposes the body. The body shows at most one note from
 * a priority chain, an optional card of paired devices, and a pairing hint.
 */
package com.miratra.mdm.kiosk.ui

import android.widget.Toast
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.BluetoothDisabled
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.miratra.mdm.R
import com.miratra.mdm.kiosk.vm.KioskBluetoothViewModel
import com.miratra.mdm.ui.components.DialogPrimaryButton
import com.miratra.mdm.ui.components.DialogSecondaryButton
import com.miratra.mdm.ui.components.ModernDialogFrame
import com.miratra.mdm.ui.theme.activeColor
import com.miratra.mdm.ui.theme.ChipStyle
import com.miratra.mdm.ui.theme.ListRow
import com.miratra.mdm.ui.theme.RowDivider
import com.miratra.mdm.ui.theme.StatusPill
import com.miratra.mdm.ui.theme.tileIndigo

/**
 * Kiosk Bluetooth management dialog — toggle Bluetooth on/off and view the paired devices.
 *
 * Built with the shared [ModernDialogFrame] + [ListRow] primitives:
 *  - A status panel carries the Bluetooth icon on an indigo tile, the title and the on/off switch.
 *  - The paired device list (state pills) sits *below* that panel.
 *  - Any unsupported / not-owner / policy-blocked / off / none-paired note is a subdued help row.
 *  - The switch is disabled when Bluetooth is unsupported, not toggleable, or blocked by policy.
 */
@Composable
fun KioskBluetoothDialog(
    onDismiss: () -> Unit,
    viewModel: KioskBluetoothViewModel = hiltViewModel(),
) {
    // Collection runs only while the lifecycle is at least STARTED. The delegate reads the latest
    // state on each recomposition, so every emission redraws the switch, the notes and the device
    // list.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Surface one-shot messages as toasts.
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it starts once when the dialog enters composition and
        // stays suspended in collect until the dialog leaves. Each emitted value is a string
        // resource id, which is resolved through the context captured at first composition.
        viewModel.messages.collect { msgRes ->
            Toast.makeText(context, context.getString(msgRes), Toast.LENGTH_LONG).show()
        }
    }

    // The arguments are positional, so their order must match the frame's parameter order;
    // swapping two lambdas would put content in the wrong slot.
    ModernDialogFrame(
        onDismiss,
        { Icon(Icons.Default.Bluetooth, contentDescription = null) },
        { Text(stringResource(R.string.kiosk_bluetooth_menu_title)) },
        {
            // Scroll the whole body (panel, devices, notes) rather than only the device list.
            Column(
                modifier = Modifier
                    .heightIn(max = 380.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Status panel — leading icon + title + the on/off control.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(BLUETOOTH_PANEL_CORNER),
                    color = MaterialTheme.colorScheme.surfaceContainerLow,
                ) {
                    // The icon and the chip style both follow isEnabled, so the tile turns solid
                    // only while Bluetooth is on.
                    ListRow(
                        title = stringResource(R.string.kiosk_bluetooth_toggle_label),
                        leadingIcon = if (state.isEnabled) Icons.Default.Bluetooth else Icons.Default.BluetoothDisabled,
                        accentColor = tileIndigo,
                        chipStyle = if (state.isEnabled) ChipStyle.SOLID else ChipStyle.TINTED,
                        trailing = {
                            when {
                                // While a request is pending the spinner takes the switch's place,
                                // so no second toggle can start. Otherwise the switch is enabled
                                // only when all three flags allow it; for example, if the device
                                // is supported and not blocked but canToggle is false, the switch
                                // stays disabled and the not-owner note explains why.
                                state.isBusy -> CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                                else -> Switch(
                                    checked = state.isEnabled,
                                    onCheckedChange = { on -> viewModel.setEnabled(on) },
                                    enabled = state.isSupported && !state.isBlockedByPolicy && state.canToggle,
                                )
                            }
                        },
                    )
                }

                // Notes — unsupported / not-owner / policy block / off / none paired.
                when {
                    // when takes only the first true branch, so at most one note is shown; for
                    // example, a device that is both unsupported and blocked shows only the
                    // unsupported note.
                    !state.isSupported -> Note(R.string.kiosk_bluetooth_note_unsupported)
                    !state.canToggle -> Note(R.string.kiosk_bluetooth_note_not_owner)
                    state.isBlockedByPolicy -> Note(R.string.kiosk_bluetooth_note_blocked)
                    !state.isEnabled -> Note(R.string.kiosk_bluetooth_note_off)
                    // This branch is reached only when Bluetooth is supported, toggleable, allowed
                    // and on. The loading check keeps an empty list during a fetch from showing
                    // "none paired" too early.
                    state.devices.isEmpty() && !state.isLoading -> Note(R.string.kiosk_bluetooth_note_none_paired)
                }

                // Paired device list — grouped card below the status panel, same ListRow style.
                if (state.devices.isNotEmpty()) {
                    // The card depends only on the list being non-empty, not on isEnabled. If
                    // Bluetooth is off but devices are still listed, the card appears under the
                    // off note.
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(BLUETOOTH_PANEL_CORNER),
                        color = MaterialTheme.colorScheme.surfaceContainerLow,
                    ) {
                        Column(modifier = Modifier.fillMaxWidth()) {
                            state.devices.forEachIndexed { index, device ->
                                if (index > 0) RowDivider()
                                // Connected devices use activeColor, a solid chip and a check icon
                                // in the pill. Paired-only devices use the primary colour, a
                                // tinted chip and no pill icon.
                                ListRow(
                                    title = device.name,
                                    leadingIcon = Icons.Default.Headphones,
                                    accentColor = if (device.isConnected) activeColor else MaterialTheme.colorScheme.primary,
                                    chipStyle = if (device.isConnected) ChipStyle.SOLID else ChipStyle.TINTED,
                                    supportingContent = {
                                        Spacer(Modifier.height(4.dp))
                                        StatusPill(
                                            text = stringResource(
                                                if (device.isConnected) R.string.kiosk_bluetooth_state_connected
                                                else R.string.kiosk_bluetooth_state_paired,
                                            ),
                                            color = if (device.isConnected) activeColor else MaterialTheme.colorScheme.onSurfaceVariant,
                                            icon = if (device.isConnected) Icons.Default.CheckCircle else null,
                                        )
                                    },
                                )
                            }
                        }
                    }
                    // Pairing note, shown while Bluetooth is on.
                    if (state.isEnabled) {
                        // This hint appears only when the list is non-empty and Bluetooth is on;
                        // with an empty list the none-paired note takes its place instead.
                        Note(R.string.kiosk_bluetooth_note_pairing_outside)
                    }
                }
            }
        },
        {
            // Refresh only asks the view model to reload; the result comes back through uiState
            // and, if one is sent, a toast message.
            DialogPrimaryButton(onClick = { viewModel.refresh() }) {
                Text(stringResource(R.string.kiosk_bluetooth_refresh_button))
            }
        },
        {
            // The same onDismiss is passed here and as the frame's first argument, so both the
            // Done button and the frame's dismiss path close the dialog in one way.
            DialogSecondaryButton(onDismiss) {
                Text(stringResource(R.string.kiosk_bluetooth_done_button))
            }
        },
    )
}

/** Subdued help line with an info icon. */
@Composable
private fun Note(@StringRes textRes: Int) {
    // Top alignment keeps the icon level with the first line when the text wraps over several
    // lines.
    Row(
        modifier = Modifier.padding(horizontal = 4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = null,
            modifier = Modifier
                .padding(top = 1.dp)
                .size(16.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = stringResource(textRes),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

// Corner radius of the status and device panels.
private val BLUETOOTH_PANEL_CORNER = 18.dp

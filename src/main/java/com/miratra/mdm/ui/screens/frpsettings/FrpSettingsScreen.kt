/*
 * A Compose screen for editing a list of FRP account IDs, driven entirely by FrpSettingsViewModel.
 * State flows down from uiState and every user action flows back up as an FrpSettingsEvent through
 * onEvent. One-shot side effects (toasts, navigation) come from a separate sideEffect flow. The
 * screen stacks several sections: an intro card, a status notice with the list of enforced IDs, an
 * input row for adding an ID, device accounts that can be added with one tap, and the editable
 * list of custom IDs. A floating button asks the view model to save.
 */
package com.miratra.mdm.ui.screens.frpsettings

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.LockReset
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.miratra.mdm.R
import com.miratra.mdm.ui.theme.BrandTopBar
import com.miratra.mdm.ui.theme.EmptyState
import com.miratra.mdm.ui.theme.GroupCard
import com.miratra.mdm.ui.theme.IntroCard
import com.miratra.mdm.ui.theme.ListRow
import com.miratra.mdm.ui.theme.ModernUi
import com.miratra.mdm.ui.theme.NoticeCard
import com.miratra.mdm.ui.theme.NoticeTone
import com.miratra.mdm.ui.theme.RowDivider
import com.miratra.mdm.ui.theme.SecondaryButton
import com.miratra.mdm.ui.theme.SoftCard
import com.miratra.mdm.ui.theme.modernTextFieldColors
import com.miratra.mdm.ui.theme.tileBlue
import com.miratra.mdm.ui.theme.tileGreen
import com.miratra.mdm.ui.theme.tileIndigo
import com.miratra.mdm.ui.theme.tileRose
import kotlinx.coroutines.flow.collectLatest

/**
 * onNavigateBack is called from two places: the top bar's back arrow and the view model's
 * NavigateBack side effect.
 */
@Composable
fun FrpSettingsScreen(
    viewModel: FrpSettingsViewModel = hiltViewModel(),
    onNavigateBack: () -> Unit
) {
    // collectAsState recomposes the screen each time uiState emits, so every section below reads
    // one consistent snapshot of state.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    // Keyed on Unit, so the collector starts once when the screen enters composition, survives
    // recompositions and is cancelled when the screen leaves; with collectLatest, a new effect
    // cancels handling of the previous one.
    LaunchedEffect(Unit) {
        viewModel.sideEffect.collectLatest { effect ->
            when (effect) {
                is FrpSettingsSideEffect.ShowToast -> Toast.makeText(context, effect.message, Toast.LENGTH_SHORT).show()
                is FrpSettingsSideEffect.NavigateBack -> onNavigateBack()
            }
        }
    }

    // The column below adds 96dp of bottom padding after the Scaffold padding, so the last list
    // row can scroll clear of the floating save button.
    Scaffold(
        topBar = {
            BrandTopBar(
                title = stringResource(R.string.frp_settings_title),
                onBack = onNavigateBack
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = { viewModel.onEvent(FrpSettingsEvent.OnSaveClicked) },
                shape = RoundedCornerShape(20.dp),
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary
            ) {
                // The button sends only OnSaveClicked; what gets saved, and whether navigation
                // follows, is decided in the view model.
                Icon(Icons.Default.Save, contentDescription = stringResource(R.string.action_save))
            }
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 96.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            IntroCard(
                title = stringResource(R.string.frp_settings_title),
                description = stringResource(R.string.frp_settings_description),
                icon = Icons.Default.LockReset,
                accentColor = tileIndigo
            )

            // Draws nothing while loading; otherwise shows at most one notice followed by the
            // enforced IDs.
            DeviceAccountsStatus(state)

            SoftCard(modifier = Modifier.fillMaxWidth(), elevation = 2.dp) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The field shows only state.newIdInput, so each keystroke goes through
                    // OnNewIdChanged and is displayed only after the view model writes it back.
                    // The Number keyboard is only a hint and does not stop pasted non-digits.
                    OutlinedTextField(
                        value = state.newIdInput,
                        onValueChange = { viewModel.onEvent(FrpSettingsEvent.OnNewIdChanged(it)) },
                        label = { Text(stringResource(R.string.frp_settings_new_id_label)) },
                        modifier = Modifier.weight(1f),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        shape = RoundedCornerShape(ModernUi.fieldCorner),
                        colors = modernTextFieldColors()
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    // OnAddIdClicked carries no text; the view model must read the ID from its own
                    // newIdInput state.
                    FilledIconButton(
                        onClick = { viewModel.onEvent(FrpSettingsEvent.OnAddIdClicked) },
                        modifier = Modifier.size(52.dp),
                        shape = RoundedCornerShape(ModernUi.buttonCorner)
                    ) {
                        Icon(Icons.Default.PersonAdd, contentDescription = stringResource(R.string.action_add))
                    }
                }
            }

            // This whole section is omitted when there are no device accounts, and it stays
            // visible during loading.
            if (state.deviceAccounts.isNotEmpty()) {
                GroupCard(title = stringResource(R.string.frp_settings_device_accounts_title)) {
                    // key(id) ties each row's composition to its ID, so rows keep their identity
                    // when the list is reordered or shrinks.
                    state.deviceAccounts.forEachIndexed { index, id ->
                        key(id) {
                            // A divider goes before every row except the first, so n rows get n-1
                            // dividers.
                            if (index > 0) RowDivider()
                            ListRow(
                                title = id,
                                leadingIcon = Icons.Default.AccountCircle,
                                accentColor = tileBlue,
                                trailing = {
                                    if (state.resolvingAccount == id) {
                                        // Only the row whose ID equals resolvingAccount shows a
                                        // spinner. For example, with rows a, b, c and
                                        // resolvingAccount = "b", row b spins and the buttons on a
                                        // and c are disabled, so the UI starts only one resolve at
                                        // a time.
                                        CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
                                    } else {
                                        SecondaryButton(
                                            text = stringResource(R.string.frp_settings_device_account_add),
                                            onClick = { viewModel.onEvent(FrpSettingsEvent.OnAddDeviceAccountClicked(id)) },
                                            enabled = state.resolvingAccount == null
                                        )
                                    }
                                }
                            )
                        }
                    }
                }
            }

            // While loading, the spinner replaces both the empty state and the custom ID list.
            if (state.isLoading) {
                Box(modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else if (state.customIds.isEmpty()) {
                // Shown only after loading has finished and no custom IDs exist.
                EmptyState(
                    icon = Icons.Default.ManageAccounts,
                    title = stringResource(R.string.frp_settings_empty_list),
                    accent = tileIndigo
                )
            } else {
                GroupCard {
                    state.customIds.forEachIndexed { index, id ->
                        key(id) {
                            if (index > 0) RowDivider()
                            // Each delete passes that row's own ID, captured in the lambda.
                            IdRow(id, onDelete = { viewModel.onEvent(FrpSettingsEvent.OnDeleteIdClicked(id)) })
                        }
                    }
                }
            }
        }
    }
}

/**
 * Picks one notice from the enforced IDs, the saved IDs and the protection flag, then lists the
 * enforced IDs if there are any.
 */
@Composable
private fun DeviceAccountsStatus(state: FrpSettingsUiState) {
    if (state.isLoading) return
    // enforcedIds is nullable, and null is handled separately from empty: null leads to the
    // "unreadable" warning, while an empty list leads to the "none" warning.
    val enforced = state.enforcedIds
    // The default account ID is flagged as an error whenever it is enforced
    val notice = when {
        // The branches are checked in order and the first match wins, so this error appears even
        // when protection is off or the lists otherwise match.
        enforced?.contains("100000000000000000001") == true ->
            NoticeTone.ERROR to R.string.frp_settings_enforced_default_warning
        // With protection off, an info notice appears only if nothing is enforced; if IDs are
        // still enforced, no notice is shown but the list below still renders.
        !state.protectionOn ->
            if (enforced.isNullOrEmpty()) NoticeTone.INFO to R.string.frp_settings_protection_off else null
        // Reached only when protection is on.
        enforced == null ->
            NoticeTone.WARNING to R.string.frp_settings_enforced_unreadable
        enforced.isEmpty() ->
            NoticeTone.WARNING to R.string.frp_settings_enforced_none
        // Compared as sets, so order and duplicates are ignored. For example, enforced
        // ["a","a","b"] against savedIds {"a","b"} gives no notice, while enforced ["a"] gives the
        // mismatch warning.
        enforced.toSet() != state.savedIds ->
            NoticeTone.WARNING to R.string.frp_settings_enforced_mismatch
        else -> null
    }
    // The pair holds the tone first and the string resource second.
    if (notice != null) {
        NoticeCard(text = stringResource(notice.second), tone = notice.first)
    }
    // The list depends only on there being enforced IDs, not on the protection flag or on which
    // notice was chosen.
    if (!enforced.isNullOrEmpty()) {
        GroupCard(title = stringResource(R.string.frp_settings_enforced_title)) {
            enforced.forEachIndexed { index, id ->
                key(id) {
                    if (index > 0) RowDivider()
                    // The same fixed ID checked in the error branch gets a rose accent and a
                    // subtitle here, so the flagged entry stands out in the list.
                    val isDefault = id == "100000000000000000001"
                    ListRow(
                        title = id,
                        subtitle = if (isDefault) stringResource(R.string.frp_settings_enforced_default_account) else null,
                        leadingIcon = Icons.Default.VerifiedUser,
                        accentColor = if (isDefault) tileRose else tileGreen
                    )
                }
            }
        }
    }
}

/**
 * Deletion happens entirely in the caller's onDelete; the row asks for no confirmation, so a
 * single tap removes the ID.
 */
@Composable
private fun IdRow(id: String, onDelete: () -> Unit) {
    ListRow(
        title = id,
        leadingIcon = Icons.Default.Key,
        accentColor = tileIndigo,
        trailing = {
            IconButton(onClick = onDelete) {
                Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.frp_settings_delete_id), tint = MaterialTheme.colorScheme.error)
            }
        }
    )
}
